/*
 * Shows a list of topics fetched from the server and opens a topic's detail screen when a row is
 * tapped. onCreate binds the views in initRes, attaches listeners in initEvent, then calls
 * getRecommendTopic once. A successful response is parsed into vo, and vo.topicArr is handed to
 * the adapter. The click listener later reads the same vo. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package cn.dorreza.library;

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
import cn.dorreza.library.net.bean.GetRecommendTopicResponseVo;
import cn.dorreza.library.net.bean.TopicVo;
import cn.dorreza.library.views.adapter.SpecialGridAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends BaseActivity implements View.OnClickListener  {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SpecialGridAdapter mAdapter;
	/**
	 * Holds the last successful response; its topicArr is both the adapter's data and the list the
	 * click listener indexes into, so rows and clicks stay in step.
	 */
	protected GetRecommendTopicResponseVo vo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		// initRes must run before initEvent, because initEvent uses mListView and btn_back, which
		// are only assigned in initRes.
		initRes();
		initEvent();
		
		getRecommendTopic(this);
	}
	 /**
	  * Passed to onPageStart; onPause passes the same literal to onPageEnd, so the two strings
	  * must stay equal for the page to be paired.
	  */
	 private final String mPageName = "更多话题";

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void initRes() {
		// btn_back and txt_title are not declared in this class, so they are fields inherited from
		// BaseActivity.
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("更多话题");
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_grid);
		mListView = mPullToRefreshListView.getRefreshableView();
		// DISABLED turns off both pull directions, so the list is filled only by the single
		// request made in onCreate.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new SpecialGridAdapter(this);
		
		mListView.setAdapter(mAdapter);
	
	}
	private myOnItemClickListener ilistener = new myOnItemClickListener();
	@Override
	protected void initEvent() {
		mListView.setOnItemClickListener(ilistener);
		btn_back.setOnClickListener(this);
		
	}

	

	@Override
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
		break;
		}

		
	}
	
	private class myOnItemClickListener implements  AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// the list view has a header row, so item positions start at 1
			TopicVo vot = vo.topicArr.get(arg2-1);
			Intent s = new Intent(SpecialActivity.this, NewsDetailActivity.class);
			// Type 3 plus the topic id as a string; the "" + topicId concatenation turns any
			// numeric id into the string extra.
			s.putExtra("type", 3);
			s.putExtra("ID", ""+vot.topicId);			
			startActivity(s);
			
		}
		
	}
	
	private void  getRecommendTopic(final Activity context){
		JsonObject request = new JsonObject();
		// An empty JSON object is sent, so the request carries no parameters besides what
		// getWithToken adds.
		ApiClient.getWithToken(this,"social/getTopicArr",request, new TextHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Utils.Tlog("getTopicArr", responseString);
				
				try {
					JSONObject response = new JSONObject(responseString);
					// getBoolean and getString throw JSONException when a key is missing, which
					// skips the rest of the block, so nothing is shown.
					Boolean operationStatus = response
							.getBoolean("operationStatus");
					String msg = response.getString("msg");
					if (operationStatus) {
						// The body is parsed twice: org.json for the status check, then fastjson
						// for the typed bean that fills the list.
						vo = JSON.parseObject(responseString, GetRecommendTopicResponseVo.class);
						mAdapter.setObjs(vo.topicArr);
					} else {
						// When operationStatus is false, the server's msg is shown as an error
						// toast and the list stays empty.
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				
			}
		});	
	}
	@Override
	protected String getTag() {
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多话题");
		MobclickAgent.onPause(this);
	}
	
}
