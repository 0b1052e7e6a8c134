/*
 * Shows the account balance screen. It loads a Baby record from the server, displays the formatted
 * balance, and offers top-up, deposit return and a bill list. onCreate runs initRes and initEvent,
 * each calling its super first, and then loadBaby. A top-up asks the server for a payment URL and
 * opens PayWebActivity with it for a result. Every result returned to this activity calls loadBaby
 * again, which refreshes the balance after paying or after a deposit screen closes. Until the
 * first successful load, baby is null and the top-up and return taps do nothing.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Baby;
import cn.dorreza.library.shop.ReturnPledgeActivity;
import cn.dorreza.library.shop.ReturnPledgeSuccessActivity;
import cn.dorreza.library.views.controls.DialogTip;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayListActivity extends BaseActivity implements View.OnClickListener {
	private TextView txt_money;
	private Button txt_change;
	private Button txt_return;
 
	/**
	 * Holds the last record from account/getBaby and is replaced on each successful load.
	 */
	private Baby baby;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_list2);
		initRes();
		initEvent();
		loadBaby(this);
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}
	 
	/**
	 * Offers a top-up. Choosing OK opens PayWebActivity with only babyId and no payUrl, so that
	 * activity requests its own payment URL.
	 */
	private void showdlg()
	{
		DialogTip dlg = new DialogTip(this,"借悦服务余额不足，借悦图书已被限制使用","");
		dlg.setOkText("去充值");
		dlg.setcancelText("忽略");
		dlg.setListenser(new DialogTip.OnChooseDialog(){ 
			@Override
			public void ChooseResult(Boolean result) {
				if(result) {
	    			Intent i = new Intent(PayListActivity.this,PayWebActivity.class);
	    			i.putExtra("babyId", baby.babyId+"");
	    			// Uses request code 1. onActivityResult reloads for any code or result.
	    			startActivityForResult(i, 1);
	    			
				}
			}
			
		 });

		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads regardless of resultCode, so a cancelled payment also refreshes the balance.
		loadBaby(this);
	}
	@Override
	protected void initRes() {
		super.initRes();
		
		txt_money = (TextView) findViewById(R.id.txt_money);

		txt_change = (Button) findViewById(R.id.txt_change);
		txt_return = (Button) findViewById(R.id.txt_return);
		// right_btn is not declared here and comes from BaseActivity. super.initRes runs before it
		// is used.
		right_btn.setText("流水账单");

	}

	@Override
	protected void initEvent() {
		super.initEvent();
		txt_change.setOnClickListener(this);
		txt_return.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.right_btn: 
			Intent intent = new Intent(this, PayListActivityDetail.class);
			startActivity(intent);
			break;		
		case R.id.txt_change:   
			if(baby!=null) {
				postpay(this);
			}
			break;
			
		case R.id.txt_return: 
			// babyStatus 2 opens ReturnPledgeActivity, and 3 opens ReturnPledgeSuccessActivity
			// with the Baby passed as an extra. Any other status does nothing.
			if(baby!=null) {
				if(baby.babyStatus==2)
				{
	    			Intent i = new Intent(PayListActivity.this,ReturnPledgeActivity.class);
	    			startActivityForResult(i, 1);
				}else if(baby.babyStatus==3)
				{
	    			Intent i = new Intent(PayListActivity.this,ReturnPledgeSuccessActivity.class);
	    			i.putExtra("Baby", baby);
	    			startActivityForResult(i, 1);
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected String getTag() {
		 
		return "借悦服务";
	}
	private void loadBaby(final Activity context) {

		JsonObject request = new JsonObject();
		// A loading dialog is passed in and shown while the request runs.
		ApiClient.getWithToken(context, "account/getBaby", request, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Utils.Tlog("getBaby", arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					Boolean operationStatus = obj.getBoolean("operationStatus");

					String msg = obj.getString("msg");
					if (operationStatus) {
						// The whole reply body, not a nested field, is parsed into Baby, so its
						// fields map to top-level keys of the response.
						baby = JSON.parseObject(arg2,Baby.class);

					if(baby!=null) {
						txt_money.setText(Utils.formatMoney(baby.babyBalance));
						// The check runs on every successful load, including the reload after
						// returning from payment. The prompt can therefore reappear while
						// baby.showdlg() stays true.
						if(baby.showdlg())
						{
							showdlg();
						}
 					}
					} else {
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply shows the generic error toast.
					Utils.ToastError(context);
				}

			} 
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
 				
			}
 
		}, false, DialogFactory.creatRequestDialog(context, "正在加载……"));

	}
	
	/**
	 * Requests a payment URL with an empty body. On success it opens PayWebActivity with payUrl
	 * set, so that screen loads the URL directly instead of requesting its own.
	 */
	private void postpay(final Activity context) {

		JsonObject request = new JsonObject(); 
 
		ApiClient.postWithToken(context, "pay/depositPayApplication", request, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Utils.Tlog("depositPayApplication", arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					Boolean operationStatus = obj.getBoolean("operationStatus");
					String msg = obj.getString("msg");
					if (operationStatus) {
						String url = obj.getString("requestUrl");
		    			Intent i = new Intent(PayListActivity.this,PayWebActivity.class);
		    			i.putExtra("payUrl", url);
		    			startActivityForResult(i, 1);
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
 
		},  DialogFactory.creatRequestDialog(this, "正在提交请求"));

	}
}
