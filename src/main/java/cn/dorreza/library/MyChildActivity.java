/*
 * Shows the signed-in account's babies in a list and lets the user pick one as the default or open
 * EditBabyActivity to add one. Each onResume fetches "account/getBabyArr", replaces babyList and
 * installs a new MyChildAdapter over it. A row tap reads babyList at the tapped position and sends
 * that baby's id to "connection/setDefaultBaby", closing the screen when the server reports
 * success. babyList is the state shared between the load callback and the click listener.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Baby;
import cn.dorreza.library.views.adapter.MyChildAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChildActivity extends BaseActivity {

	

	private ImageButton btn_back;
	private TextView txt_title;
	private RelativeLayout title_bar;
	private ImageButton btn_right;

	private ListView notice_list;
	FileCache fileCache;
	private final String mPageName = "选择省份/城市/地区/幼儿园/班级页面";
	MyChildAdapter mAdapter;
	/**
	 * Starts empty and is swapped for a new list on every successful load. The adapter is built
	 * from the same list in the same callback, so click positions always index the list currently
	 * shown.
	 */
	private ArrayList<Baby> babyList = new ArrayList<Baby>();
	private myOnItemClickListener ilistener = new myOnItemClickListener();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mychild);

		// initRes must run before initEvent, because initEvent attaches listeners to the views
		// that initRes looks up.
		initRes();
		initEvent();

		
	}

	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Reloading here rather than only in onCreate means that coming back from EditBabyActivity
		// shows the updated list.
		loadBabyListData(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected String getTag() {
		return null;
	}

	protected void initRes() {
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_right=(ImageButton) findViewById(R.id.btn_right);
		txt_title = (TextView) findViewById(R.id.txt_title);
		notice_list = (ListView) findViewById(R.id.notice_list);

	}
	protected void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(MyChildActivity.this,EditBabyActivity.class);
				startActivity(i);
			}
		});
		notice_list.setOnItemClickListener(ilistener);
	}
	/**
	 * Sends an empty request. On success the body must hold "operationStatus" and "msg", and also
	 * "babyArr" when the status is true.
	 */
	private void loadBabyListData(final Activity context) {

		JsonObject request = new JsonObject();

		ApiClient.getWithToken(context, "account/getBabyArr", request,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String str) {
						Utils.Tlog("getBabyArr", str);
						try {
							// getBoolean and getString throw JSONException when a key is absent,
							// so a missing "msg" leads to the error toast even if the status is
							// true.
							JSONObject json = new JSONObject(str);

							Boolean operationStatus = json
									.getBoolean("operationStatus");
							String msg = json.getString("msg");
							if (operationStatus) {
								String babyArr = json.getString("babyArr");
								babyList = (ArrayList<Baby>) JSON.parseArray(
										babyArr, Baby.class);

								// A new adapter replaces the previous one on each load instead of
								// updating it in place.
								mAdapter = new MyChildAdapter(
										MyChildActivity.this, babyList);
								notice_list.setAdapter(mAdapter);
							} else {
								Utils.ToastError(context);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.ToastError(context);
						}
					}

				});
	}
	/**
	 * Only a true "operationStatus" closes the activity. A false status, a parse error or a failed
	 * request all leave the screen open and show no message.
	 */
	private void postDefaultBaby(final Activity context,String babyId) {

		JsonObject request = new JsonObject();
		request.addProperty("babyId", babyId);
		ApiClient.getWithToken(context, "connection/setDefaultBaby", request,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String str) {
						Utils.Tlog("setDefaultBaby", str);
						try {
							JSONObject json = new JSONObject(str);

							Boolean operationStatus = json
									.getBoolean("operationStatus");
							String msg = json.getString("msg");
							if (operationStatus) {
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	/**
	 * The list has no header row, so the click position is used directly as the babyList index.
	 * babyId + "" turns the id into the string that the request property needs.
	 */
	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Baby baby = babyList.get(arg2);
			postDefaultBaby(MyChildActivity.this, baby.babyId+"");
		}

	};
}
