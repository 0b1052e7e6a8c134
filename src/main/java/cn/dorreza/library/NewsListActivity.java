/*
 * Lists articles fetched once from "social/getInformationArr" in a pull-to-refresh list with
 * pulling turned off. Tapping a row opens NewsDetailActivity with type 2 and that article's id.
 * The list field is filled in the success callback and read by the click listener, and the adapter
 * gets the same list through setObjs.
 */
package cn.dorreza.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.GetInformationArrResponseVo;
import cn.dorreza.library.net.bean.InformationVo;
import cn.dorreza.library.views.adapter.NewsAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsListActivity extends BaseActivity implements View.OnClickListener {

	private final String mPageName = "更多文章";

	/**
	 * Stays null until the first successful load. The adapter shows nothing before then, so no
	 * click can reach this list.
	 */
	protected List<InformationVo> list;

	private NewsAdapter mAdapter;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	

	private myOnItemClickListener ilistener = new myOnItemClickListener();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);

		initRes();
		initEvent();
		getInformationArr(this);

	}

	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	protected void initRes() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("更多文章");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_grid);
		mListView = mPullToRefreshListView.getRefreshableView();

		// With pulling disabled, no refresh gesture exists, and the only load is the single call
		// in onCreate.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mAdapter = new NewsAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(ilistener);

	}

	protected void initEvent() {
		mListView.setOnItemClickListener(ilistener);

		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// the list view's header row shifts positions by one
			InformationVo s = list.get(arg2 - 1);

			Intent i = new Intent(NewsListActivity.this,
					NewsDetailActivity.class);
			i.putExtra("type", 2);
			// The concatenation always produces a non-null string, so NewsDetailActivity always
			// passes its id check and attaches the fragment.
			i.putExtra("ID", s.informationId + "");
			startActivity(i);

		}

	};

	private void getInformationArr(final Activity context) {

		JsonObject request = new JsonObject();

		// The body is first read with org.json to check the status fields, and only on success is
		// it parsed again as a whole into GetInformationArrResponseVo.
		ApiClient.getWithToken(this, "social/getInformationArr", request,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String str) {
						Utils.Tlog("getInformationArr", str);
						try {
							JSONObject json = new JSONObject(str);

							Boolean operationStatus = json
									.getBoolean("operationStatus");
							String msg = json.getString("msg");
							if (operationStatus) {

								GetInformationArrResponseVo res = JSON
										.parseObject(str,
												GetInformationArrResponseVo.class);
								// The list is replaced as a whole, and the adapter is given the
								// same reference the click listener reads.
								list = res.informationArr;
								mAdapter.setObjs(list);
							} else {
								// Unlike the other screens, this one shows the server's own
								// message on a false status. A parse error shows nothing at all.
								Utils.ToastError(context, msg);
							}

						} catch (JSONException e) {
						}
					}

				});
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(this); 
	}

	@Override
	protected String getTag() {
		return null;
	}

}
