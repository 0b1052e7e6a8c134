/*
 * Shows the user's collected articles and topics from social/getArticleCollect in a
 * pull-to-refresh list that pages in both directions. Pulling down, and every resume including the
 * first, reload from page 0; pulling up asks for the page held in pageNo and appends it. Each
 * successful response advances pageNo by one and hands the whole accumulated list to the adapter,
 * and a tap opens that item in NewsDetailActivity.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.ArticleCollectVo;
import cn.dorreza.library.net.bean.GetArticleCollectResponseVo;
import cn.dorreza.library.views.adapter.ArticleCollectAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的文章和话题（social/getArticleCollect），下拉刷新、上拉加载更多；点击打开文章或话题。
 */
public class ArticleCollectActivity extends BaseActivity {

	/**
	 * Items currently shown, read at list position minus one; null until the first successful
	 * load.
	 */
	protected List<ArticleCollectVo> list;
	private ArticleCollectAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Next page to request: reset to 0 by a fresh load and incremented only after a successful
	 * response, so after the first page it is 1.
	 */
	private int pageNo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		initRes();
		initEvent();
	}

	protected void onResume() {
		super.onResume();
		// 从文章页回来时收藏可能已取消，重新加载
		loadCollect(this, false);
	}

	protected void initRes() {
		super.initRes();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_grid);
		mListView = mPullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down refresh and pull-up load-more, which map to loadCollect with
		// isMore false and true.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new ArticleCollectAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	protected void initEvent() {
		super.initEvent();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCollect(ArticleCollectActivity.this, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCollect(ArticleCollectActivity.this, true);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有一个头部，位置从1开始
				ArticleCollectVo vo = list.get(position - 1);
				// articleId goes out as a String extra built by concatenation, together with
				// articleType under the key type.
				Intent i = new Intent(ArticleCollectActivity.this, NewsDetailActivity.class);
				i.putExtra("type", vo.articleType);
				i.putExtra("ID", "" + vo.articleId);
				startActivity(i);
			}
		});
	}

	/**
	 * A load that is not isMore rewinds pageNo to 0 before the request is built, so the request
	 * asks for the first page.
	 */
	private void loadCollect(final Activity context, final boolean isMore) {
		if (!isMore) {
			pageNo = 0;
		}
		JsonObject request = new JsonObject();
		request.addProperty("pageNo", pageNo);
		ApiClient.getWithToken(context, "social/getArticleCollect", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Stops the refresh indicator whatever the response holds.
				mPullToRefreshListView.onRefreshComplete();
				try {
					JSONObject response = new JSONObject(responseString);
					Boolean operationStatus = response.getBoolean("operationStatus");
					String msg = response.getString("msg");
					if (operationStatus) {
						pageNo++;
						GetArticleCollectResponseVo vo = JSON.parseObject(responseString, GetArticleCollectResponseVo.class);
						// Appends only for load-more when a list already exists; a refresh, or a
						// load-more before any list exists, replaces the list with the response
						// array.
						if (isMore && list != null) {
							list.addAll(vo.articleCollectArr);
						} else {
							list = vo.articleCollectArr;
						}
						mAdapter.setObjs(list);
					} else {
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	protected String getTag() {
		return "我的收藏";
	}
}
