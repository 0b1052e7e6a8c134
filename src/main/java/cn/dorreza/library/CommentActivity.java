/*
 * Hosts a CommentManager in one of two modes chosen by the commentId extra. Without it, the screen
 * pages through all comments on the object given by type and bookId, pulling down for page 0 and
 * up for the next page; with it, the screen shows that single comment with its replies, only pulls
 * down, and sends new input as replies. Both loaders stop the refresh indicator, read
 * operationStatus and msg, and pass the list to commentManager.setData, which redraws it.
 */
package cn.dorreza.library;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshScrollView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.CommentVo;
import cn.dorreza.library.net.bean.GetReplyDynamicVo;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页。extra type（1 图书，默认；2 资讯；3 专题）和 bookId：该对象的全部评论，分页，可发表评论；
 * extra commentId：一条评论和它的全部回复，可回复（GetReplyDynamicVo 带来时回复给它的回复人）。
 */
public class CommentActivity extends BaseActivity {

	/**
	 * Object kind from the type extra, 1 when absent; passed to the manager and sent as
	 * commentType.
	 */
	private int type;
	private String id;
	/**
	 * Non-null switches the whole screen into single-comment mode.
	 */
	private String commentId;

	private PullToRefreshScrollView pull_refresh_scrollview;
	private CommentManager commentManager;
	private ArrayList<CommentVo> list = new ArrayList<CommentVo>();
	/**
	 * Page to send on the next load-more; after a refresh loads page 0 it becomes 1.
	 */
	private int pageNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		type = getIntent().getIntExtra("type", 1);
		id = getIntent().getStringExtra("bookId");
		commentId = getIntent().getStringExtra("commentId");
		initRes();
		initEvent();
		load(false);
	}

	@Override
	protected void initRes() {
		super.initRes();
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// isAll is true, so the manager hides its link to the full comment screen; isShowMore
		// false then hides the more button on the next setData.
		commentManager = new CommentManager(this, getWindow().getDecorView(), id, type, true);
		commentManager.isShowMore = false;
		commentManager.setListener(new CommentManager.CommentManagerListener() {

			@Override
			public void onOperate(View v, int type) {
			}

			@Override
			public void onAddComment(int type, CommentVo vo) {
				txt_title.setText("评论(" + vo.commentNo + ")");
				// Marks the result RESULT_OK so a caller that started this screen for a result can
				// tell a comment was posted.
				setResult(RESULT_OK);
			}
		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// Single-comment mode has no pages, so pull-up is disabled there.
		pull_refresh_scrollview.setMode(commentId == null ? Mode.BOTH : Mode.PULL_FROM_START);
		pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				load(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				load(true);
			}
		});
	}

	private void load(boolean isMore) {
		if (commentId != null) {
			loadComment();
		} else {
			loadComments(isMore);
		}
	}

	/** 全部评论，一页一页地加载 */
	private void loadComments(final boolean isMore) {
		JsonObject request = new JsonObject();
		request.addProperty("commentType", type);
		request.addProperty("beCommentId", id);
		// Example: the first load sends 0 and leaves pageNo at 1, so a pull-up sends 1 and leaves
		// pageNo at 2.
		request.addProperty("pageNo", isMore ? pageNo : 0);
		ApiClient.getWithToken(this, "interaction/getCommentArr", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						pull_refresh_scrollview.onRefreshComplete();
						Utils.Tlog("getCommentArr", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							Boolean operationStatus = response.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								// A refresh clears the rows and restarts the count only after the
								// response succeeded, so a failed refresh keeps the old rows.
								if (!isMore) {
									list.clear();
									pageNo = 0;
								}
								pageNo++;
								list.addAll(JSON.parseArray(response.getString("commentArr"), CommentVo.class));
								commentManager.setData(list);
								txt_title.setText("评论(" + response.getInt("commentNo") + ")");
							} else {
								Utils.ToastError(CommentActivity.this, msg);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pull_refresh_scrollview.onRefreshComplete();
					}
				});
	}

	/** 一条评论和它的全部回复 */
	private void loadComment() {
		JsonObject request = new JsonObject();
		request.addProperty("commentId", commentId);
		ApiClient.getWithToken(this, "interaction/getComment", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						pull_refresh_scrollview.onRefreshComplete();
						Utils.Tlog("getComment", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							Boolean operationStatus = response.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								CommentVo vo = JSON.parseObject(responseString, CommentVo.class);
								// The GetReplyDynamicVo extra is keyed by its simple class name;
								// when present the input targets that reply and its author.
								GetReplyDynamicVo reply = (GetReplyDynamicVo) getIntent()
										.getSerializableExtra(GetReplyDynamicVo.class.getSimpleName());
								if (reply != null) {
									// setReply runs before setData, so replyComment is already set
									// when rows are bound; that makes replies tappable and turns
									// each row's reply link into a target switch instead of
									// opening another detail screen.
									commentManager.setReply(vo, reply.replyId, reply.userNickname);
								} else {
									commentManager.setReply(vo, null, vo.nickname);
								}
								list.clear();
								list.add(vo);
								commentManager.setData(list);
								txt_title.setText("评论详情");
							} else {
								Utils.ToastError(CommentActivity.this, msg);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pull_refresh_scrollview.onRefreshComplete();
					}
				});
	}

	@Override
	protected String getTag() {
		return "评论";
	}
}
