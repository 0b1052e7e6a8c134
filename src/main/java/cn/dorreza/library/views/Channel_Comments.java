/*
 * Lists the signed-in user's comments in a pull-to-refresh list and opens a comment's screen when
 * it is tapped. refreshData requests one page at a time from the server; a pull-down restarts at
 * page 0, and a pull-up asks for the next page and appends it. Each successful response replaces
 * or extends list and hands it to the adapter through setObjs.
 */
package cn.dorreza.library.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.dorreza.library.CommentActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.GetMyCommentResponseVo;
import cn.dorreza.library.net.bean.MyCommentCommentVo;
import cn.dorreza.library.views.adapter.MyCommentAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Comments extends Fragment {

	/**
	 * A single listener instance, registered by both initRes and initEvent; the second
	 * registration sets the same object again.
	 */
	private myOnItemClickListener ilistener = new myOnItemClickListener();
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Null until the first successful load. A refresh, or a load-more while still null, replaces
	 * the reference; a later load-more appends to it.
	 */
	protected List<MyCommentCommentVo> list;

	private MyCommentAdapter mAdapter;

	/**
	 * Next page to request: 0 after a refresh and raised by one on each successful response.
	 */
	private int pageNo;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_refresh_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();

	}

	public void initView() {
		initRes();
		initEvent();
		// The first load runs as a refresh as soon as the views exist.
		refreshData(getActivity(), false);
	}

	protected void initRes() {
		mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setMode(Mode.BOTH);// 设置刷新模式：上拉与下拉
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshData(getActivity(), false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshData(getActivity(), true);
					}

				});

		// The adapter starts without data. It receives list through setObjs after each successful
		// load.
		mAdapter = new MyCommentAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(ilistener);
	}

	protected void initEvent() {
		mListView.setOnItemClickListener(ilistener);
	}

	/**
	 * The activity passed in is used for both the request and the error toasts.
	 */
	protected void refreshData(final Activity context, final boolean isMore) {
		// 加载我的评论方法

		if (!isMore) {
			pageNo = 0;
		}
		JsonObject request = new JsonObject();
		request.addProperty("pageNo", pageNo);

		ApiClient.getWithToken(context, "social/getMyComment", request,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						mPullToRefreshListView.onRefreshComplete();
						try {
							JSONObject response = new JSONObject(
									responseString);

							Boolean operationStatus = response
									.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								// Example: a refresh sends pageNo 0 and success makes it 1; the
								// next pull-up sends 1. A failed or rejected response leaves it
								// unchanged, so the same page is retried.
								pageNo++;
								// The whole response is parsed a second time into the response
								// bean, and its commentArr supplies the rows.
								GetMyCommentResponseVo vo = JSON
										.parseObject(responseString,
												GetMyCommentResponseVo.class);
								if (isMore && list != null) {
									list.addAll(vo.commentArr);
								} else {
									list = vo.commentArr;
								}

								mAdapter.setObjs(list);

							} else {
								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.ToastError(context);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Failure only ends the refresh indicator; the list and pageNo are
						// unchanged.
						mPullToRefreshListView.onRefreshComplete();
					}
				});

	}

	private class myOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are one ahead of the list: position 1 maps to list.get(0). The commentId
			// is sent as a string.
			MyCommentCommentVo vo = list.get(position - 1);

			Intent s = new Intent(getActivity(), CommentActivity.class);
			s.putExtra("type", vo.commentType);
			s.putExtra("commentId", "" + vo.commentId);
			getActivity().startActivity(s);
		}

	}
}
