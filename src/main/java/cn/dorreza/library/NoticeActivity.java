/*
 * Shows the account's system messages in a pull-to-refresh list that is filled page by page from
 * the server through NoticeAdapter. onCreate binds the views and then checks the stored notice
 * count. A positive count switches to a new-message mode, which requests a different read type and
 * disables pulling. Before the first load it cancels status-bar notifications and clears the
 * stored notice. Tapping a row posts a read confirmation for that message and then opens a screen
 * chosen by the message's action code. The page field is shared by all loads: a reset load sets it
 * to 0, and each successful reply sets it to the server's page number plus one.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Notice;
import cn.dorreza.library.shop.BookListActivity;
import cn.dorreza.library.views.adapter.NoticeAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity{
	
	public static final String PUSHNOTICE = "ff_push_msg";
	/**
	 * Set in onCreate when the stored notice count is positive, and read by every load to send
	 * msgReadType 1 instead of 2.
	 */
	boolean isNew =false;
	private TextView txt_title;
	private ImageButton btn_back;
	private RelativeLayout title_bar;
	private PullToRefreshListView notice_list;
	NoticeAdapter mAdapter;
	/**
	 * Page name reported to MobclickAgent on resume and pause. onCreate replaces it, together with
	 * the title, in new-message mode, so the reported name matches the mode.
	 */
	private String mPageName = "我的消息页面";
	/**
	 * Backing list handed to the adapter at creation. Later loads replace or append rows through
	 * setObjects and addObjects, and the success callback declares its own local list with the
	 * same name.
	 */
	private ArrayList<Notice> msgList = new ArrayList<Notice>();
	private myOnItemClickListener ilistener =new myOnItemClickListener();
	/**
	 * Next page number to request. A reset load sets it to 0, and each successful reply advances
	 * it from the server's pageNo.
	 */
	int page=0;
    private class myOnItemClickListener implements AdapterView.OnItemClickListener{ 
    	   
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Activity context = NoticeActivity.this;
	    	// The item is read through the clicked view's adapter, so the position is resolved by
	    	// whatever adapter the list actually uses.
	    	Notice info = (Notice) parent.getAdapter().getItem(position);
	    	// The confirmation runs asynchronously, and navigation below does not wait for its
	    	// reply.
	    	postconfirm(context, info);
	    	// Any action code other than 2, 3 or 4 only marks the message read and stays on this
	    	// screen.
	    	switch(info.msgAction)
	    	{
	    		case 2: //图书归属
	    			Intent intentShelf = new Intent(NoticeActivity.this, BookShelfActivity.class);
	    			context.startActivity(intentShelf);
	    			break;
	    		case 3: //充值交费
	    			Intent intentPay = new Intent(NoticeActivity.this, PayListActivity.class);
	    			context.startActivity(intentPay);
	    			break;
	    		case 4:  //图书系列
	    			Intent intentBook = new Intent(NoticeActivity.this, BookListActivity.class);
	    			intentBook.putExtra("page", 0);
	    			context.startActivity(intentBook); 
	    			
 	    	}
		}         
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initRes();
		initEvent();
		// The check must run before clearNotice below, because the stored count decides the mode
		// for this instance.
		if(FFApp.getInstance().getSharePreference().getNoticeNo()>0)
		{
			mPageName = "新消息";
			txt_title.setText(mPageName);
			isNew =true;
			// With pulling disabled, the single load from onCreate is the only load in this mode.
			notice_list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// cancelAll removes every notification this app has posted, not only message ones.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		
		FFApp.getInstance().getSharePreference().clearNotice(); 
		// isMore 0 resets page to 0 and replaces the adapter contents.
		loadMsgData(this,0);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}


	@Override
	protected void initRes() {
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		btn_back = (ImageButton) findViewById(R.id.btn_back);  
		txt_title = (TextView) findViewById(R.id.txt_title);
		notice_list = (PullToRefreshListView) findViewById(R.id.notice_list);
		// BOTH allows pull-down to reload and pull-up to fetch the next page. onCreate may later
		// override this with DISABLED.
		notice_list.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new NoticeAdapter(this,msgList);
		notice_list.setAdapter(mAdapter);		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key starts MainActivity and finishes this screen, the same as the title-bar
            // back button.
            if (keyCode == KeyEvent.KEYCODE_BACK) { 
					Intent intent = new Intent(NoticeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
            }
             
            return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {

					Intent intent = new Intent(NoticeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
			}

		});

		// Pull-down reloads from page 0 and replaces the rows. Pull-up requests the current page
		// value and appends the result.
		notice_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMsgData(NoticeActivity.this,0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMsgData(NoticeActivity.this,1);
			}  
		}); 
		notice_list.setOnItemClickListener(ilistener);
		
	}
	/**
	 * Posts the message id to mark it read. When operationStatus is true, the notice's msgType is
	 * set to 1 and the adapter is invalidated so the row redraws. Otherwise the server's msg is
	 * shown. A JSON parse error is only printed.
	 */
	private void postconfirm(final Activity context ,final Notice mNotice) {
		JsonObject request = new JsonObject();
			request.addProperty("msgId", mNotice.msgId);
	 
		ApiClient.postWithToken(context,"account/confirmationSystemMsg", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Utils.Tlog("confirmationSystemMsg", arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					Boolean operationStatus = obj.getBoolean("operationStatus");
					String msg = obj.getString("msg");
					if (operationStatus) {
						// The change is made to the Notice instance the adapter returned for the
						// tapped row, so the redraw picks it up.
						mNotice.msgType = 1;
						mAdapter.notifyDataSetInvalidated();
					} else {
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		 
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Utils.ToastError(context,"网络不通，请检查网络");
 
			}
		});
		
	}

	/**
	 * isMore 0 means reset to the first page and replace the rows; any other value requests the
	 * current page and appends.
	 */
	private void loadMsgData(final Activity context,final int isMore) {
		if(isMore==0) {
			page = 0;
		}
		JsonObject request = new JsonObject();
		if(isNew) { 
			request.addProperty("msgReadType", 1);
		} else {
			request.addProperty("msgReadType", 2);
		}
		// Worked example: a refresh sends pageNo 0. If the reply's pageNo is 0, page becomes 1.
		// The next pull-up sends 1, and a reply of 1 makes page 2.
		request.addProperty("pageNo", page);
		ApiClient.getWithToken(context,"account/getSystemMsg", request, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// Completes the refresh before parsing, so the pull indicator stops whatever the
				// parse outcome.
				notice_list.onRefreshComplete();
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);

					Boolean operationStatus = obj.getBoolean("operationStatus");
					String msg = obj.getString("msg");

					if(operationStatus){
						String data = obj.getString("msgArr");

						// The local list shadows the field of the same name and goes straight to
						// the adapter.
						ArrayList<Notice> msgList = (ArrayList<Notice>) JSON.parseArray(data,Notice.class);
						
						// The next page comes from the server's pageNo rather than a local count.
						page = obj.getInt("pageNo");
						page++;
						if (isMore == 0) {
							mAdapter.setObjects(msgList);
						} else {
							mAdapter.addObjects(msgList);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) { 
				// On failure, page is left unchanged, so the next pull-up requests the same page
				// again.
				notice_list.onRefreshComplete();
			}

		});

	}

	@Override
	protected String getTag() {
		return null;
	}

}
