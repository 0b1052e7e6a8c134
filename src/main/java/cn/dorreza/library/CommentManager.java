/*
 * Renders a list of CommentVo rows into a container and drives an input bar that posts either a
 * new comment or a reply. The mode is decided by replyComment: while it is null the bar posts to
 * interaction/addComment and a row's reply link opens CommentActivity on that comment; once
 * setReply has set it, the bar posts to interaction/addReply and tapping a row's reply link or a
 * reply retargets the bar. Both posts update the in-memory list and rebuild every row through
 * showList, so setData, setReply and the posts all work on the same list and reply target.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.CommentVo;
import cn.dorreza.library.net.bean.ReplyVo;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论区：页面中的评论列表（layout_comment_list）和输入栏（layout_comment_edit）。
 * type：1 图书，2 资讯，3 专题；id 为被评论的图书、资讯或专题的ID。
 * isAll 为 true 时列表就是全部评论（评论页），不再显示“查看全部评论”。
 * 调用 setReply 之后输入栏发表的是对该条评论的回复（评论详情）。
 */
public class CommentManager implements View.OnClickListener {

	/**
	 * Callbacks to the hosting screen; each call is skipped while no listener is set.
	 */
	public interface CommentManagerListener {
		/** 发表评论成功，vo.commentNo 为新的评论总数 */
		void onAddComment(int type, CommentVo vo);

		/** 点击了输入栏的“更多”按钮 */
		void onOperate(View v, int type);
	}

	/** 输入栏是否显示“更多”按钮 */
	public boolean isShowMore = true;

	private Activity context;
	private String id;
	private int type;
	private CommentManagerListener listener;
	/**
	 * The rows shown; setData stores the caller's list object itself, so posting a comment also
	 * inserts into that caller's list.
	 */
	private ArrayList<CommentVo> list = new ArrayList<CommentVo>();

	private LinearLayout book_info_comments;
	private View book_info_comentall;
	private View edit_layout;
	private EditText ed_msg;
	private Button btn_commit;
	private ImageButton btn_oper;

	/**
	 * Comment that new input replies to; null means new input is a top-level comment.
	 */
	private CommentVo replyComment;
	/**
	 * Reply inside replyComment being answered, or null to answer the comment itself.
	 */
	private Long fatherReplyId;

	public CommentManager(Activity context, View root, String id, int type, boolean isAll) {
		this.context = context;
		this.id = id;
		this.type = type;
		book_info_comments = (LinearLayout) root.findViewById(R.id.book_info_comments);
		book_info_comentall = root.findViewById(R.id.book_info_comentall);
		edit_layout = root.findViewById(R.id.edit_layout);
		ed_msg = (EditText) root.findViewById(R.id.ed_msg);
		btn_commit = (Button) root.findViewById(R.id.btn_commit);
		btn_oper = (ImageButton) root.findViewById(R.id.btn_oper);
		// In the full-comment screen the link to that screen is hidden and gets no click listener.
		if (isAll) {
			book_info_comentall.setVisibility(View.GONE);
		} else {
			book_info_comentall.setOnClickListener(this);
		}
		btn_commit.setOnClickListener(this);
		btn_oper.setOnClickListener(this);
	}

	public void setListener(CommentManagerListener listener) {
		this.listener = listener;
	}

	public void setData(ArrayList<CommentVo> data) {
		// null becomes an empty list, which clears the rows.
		list = data != null ? data : new ArrayList<CommentVo>();
		// isShowMore is read here, so changing it takes effect on the next setData.
		btn_oper.setVisibility(isShowMore ? View.VISIBLE : View.GONE);
		showList();
	}

	/** 输入栏的显示状态（View.VISIBLE、INVISIBLE、GONE） */
	public void setHidden(int visibility) {
		edit_layout.setVisibility(visibility);
	}

	/** 之后发表的是对 comment 的回复：回复其中的 fatherReplyId 那条回复，为null时回复评论本身；nickname 为被回复人。 */
	public void setReply(CommentVo comment, Long fatherReplyId, String nickname) {
		replyComment = comment;
		this.fatherReplyId = fatherReplyId;
		ed_msg.setHint("回复 " + nickname + "：");
	}

	private void showList() {
		// Rebuilds from scratch: each call drops all rows and inflates one per comment.
		book_info_comments.removeAllViews();
		for (CommentVo vo : list) {
			View row = LayoutInflater.from(context).inflate(R.layout.item_list_comment, book_info_comments, false);
			bindRow(row, vo);
			book_info_comments.addView(row);
		}
	}

	private void bindRow(View row, final CommentVo vo) {
		Utils.loadImage(context, (ImageView) row.findViewById(R.id.iv_heard), vo.headUrl);
		((TextView) row.findViewById(R.id.comment_nike)).setText(vo.nickname);
		((TextView) row.findViewById(R.id.comment_time)).setText(Utils.getFormatTimeStr(vo.commentTime));
		((TextView) row.findViewById(R.id.comment_info)).setText(vo.content);

		TextView reply_reply = (TextView) row.findViewById(R.id.reply_reply);
		reply_reply.setText("回复(" + vo.replyNo + ")");
		reply_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In detail mode the link retargets the input to the comment itself; otherwise it
				// opens that comment's detail screen.
				if (replyComment != null) {
					setReply(vo, null, vo.nickname);
				} else {
					openComment(vo);
				}
			}
		});

		LinearLayout reply_list = (LinearLayout) row.findViewById(R.id.reply_list);
		for (final ReplyVo reply : vo.replyArr) {
			TextView txt = new TextView(context);
			txt.setPadding(0, 4, 0, 4);
			txt.setText(reply.userNickname + " 回复 " + reply.fatherUserNickname + "：" + reply.content);
			// Replies are tappable targets only in detail mode, and only if setReply ran before
			// this row was bound.
			if (replyComment != null) {
				txt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setReply(vo, reply.replyId, reply.userNickname);
					}
				});
			}
			reply_list.addView(txt);
		}
		row.findViewById(R.id.reply_layout).setVisibility(vo.replyArr.size() > 0 ? View.VISIBLE : View.GONE);

		TextView reply_more = (TextView) row.findViewById(R.id.reply_more);
		// Shown when the server count exceeds the replies carried in the row, e.g. replyNo 5 with
		// 2 in replyArr shows 查看全部5条回复.
		if (vo.replyNo > vo.replyArr.size()) {
			reply_more.setVisibility(View.VISIBLE);
			reply_more.setText("查看全部" + vo.replyNo + "条回复");
			reply_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openComment(vo);
				}
			});
		} else {
			reply_more.setVisibility(View.GONE);
		}
	}

	/** 打开一条评论的详情（全部回复） */
	private void openComment(CommentVo vo) {
		Intent i = new Intent(context, CommentActivity.class);
		i.putExtra("type", type);
		i.putExtra("commentId", "" + vo.commentId);
		context.startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_info_comentall:
			Intent i = new Intent(context, CommentActivity.class);
			i.putExtra("type", type);
			i.putExtra("bookId", id);
			context.startActivity(i);
			break;
		case R.id.btn_oper:
			if (listener != null) {
				listener.onOperate(v, type);
			}
			break;
		case R.id.btn_commit:
			// Input is trimmed, so whitespace-only text counts as empty and is rejected before any
			// request.
			String content = ed_msg.getText().toString().trim();
			if (content.length() == 0) {
				Utils.ToastError(context, "请输入内容");
			} else if (replyComment == null) {
				postComment(content);
			} else {
				postReply(content);
			}
			break;
		}
	}

	private void postComment(String content) {
		JsonObject request = new JsonObject();
		request.addProperty("commentType", type);
		request.addProperty("beCommentId", id);
		request.addProperty("content", content);
		ApiClient.postWithToken(context, "interaction/addComment", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("addComment", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							Boolean operationStatus = response.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								CommentVo vo = JSON.parseObject(responseString, CommentVo.class);
								// The new comment goes to the top, and its commentNo is what
								// onAddComment receives as the new total.
								list.add(0, vo);
								showList();
								ed_msg.setText("");
								Utils.ToastSuccess(context, "评论成功");
								if (listener != null) {
									listener.onAddComment(type, vo);
								}
							} else {
								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				}, DialogFactory.creatRequestDialog(context, "正在提交……"));
	}

	private void postReply(String content) {
		// Captured before the request so the reply lands on the comment it was written for even if
		// setReply changes the target meanwhile.
		final CommentVo comment = replyComment;
		JsonObject request = new JsonObject();
		request.addProperty("commentId", comment.commentId);
		// A null fatherReplyId goes out as JSON null, i.e. a reply to the comment itself.
		request.addProperty("fatherReplyId", fatherReplyId);
		request.addProperty("content", content);
		ApiClient.postWithToken(context, "interaction/addReply", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("addReply", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							Boolean operationStatus = response.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								comment.replyArr.add(JSON.parseObject(responseString, ReplyVo.class));
								// replyNo is taken from the response rather than incremented
								// locally, so the 查看全部 count follows the server.
								comment.replyNo = response.getInt("replyNo");
								showList();
								// Only the text is cleared; replyComment and fatherReplyId stay,
								// so the next reply keeps the same target.
								ed_msg.setText("");
								Utils.ToastSuccess(context, "回复成功");
							} else {
								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				}, DialogFactory.creatRequestDialog(context, "正在提交……"));
	}
}
