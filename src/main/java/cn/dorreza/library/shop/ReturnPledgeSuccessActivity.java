package cn.dorreza.library.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Baby;
import cn.dorreza.library.net.bean.shop.GetReimburseResponseVo;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**退款成功*/
public class ReturnPledgeSuccessActivity extends BaseActivity implements View.OnClickListener{

	private TextView txt_baby,txt_money,txt_status,txt_reason,txt_disposeMsg;//孩子姓名 退款金额  状态 原因
	private Button btn_return;// 撤销退款申请  再次提交退款
	Baby baby;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_pledge_success);
		
		initRes();
		initEvent();
		
		// The extra is optional. Without it, null is passed on, and Gson's addProperty stores it
		// as a JSON null under babyId.
		baby = (Baby) getIntent().getSerializableExtra("Baby");		
		if (baby != null) {//如果有就传，没有就不传
			getReimburse(this, baby.babyId+"");
		}else {
			getReimburse(this, null);
		}
	}
	
	@Override
	protected void initRes() {
		super.initRes();
		txt_baby	= (TextView) findViewById(R.id.txt_baby);	
		txt_money	= (TextView) findViewById(R.id.txt_money);		
		txt_status	= (TextView) findViewById(R.id.txt_status);	
		txt_reason	= (TextView) findViewById(R.id.txt_reason);	
		btn_return  = (Button) findViewById(R.id.btn_return);
		txt_disposeMsg = (TextView) findViewById(R.id.txt_disposeMsg);
		btn_return.setOnClickListener(this);	
		//默认撤销隐藏
		btn_return.setVisibility(View.GONE);
		// Tag 3 matches neither branch in onClick, so the hidden button does nothing until a load
		// sets tag 1 or 2.
		btn_return.setTag(3);
	}
	
	@Override
	protected String getTag() {
		return "退款详情";
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return://退款申请
			// Only Integer tags 1, 2 and 3 are ever set on this button in this class, and the cast
			// relies on that.
			int flag = (Integer) v.getTag();
			if (flag == 1) {//撤销退款申请
				if (baby != null) {//如果有就传，没有就不传
					cancelReimburse(this, baby.babyId+"");
				}else {
					cancelReimburse(this, null);
				}
			}else if (flag == 2) {//再次提交退款申请
				Intent i = new Intent(this, ReturnPledgeActivity.class);
				startActivity(i);
				// This screen is replaced by a new refund form. A successful submit there opens
				// this screen again.
				finish();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 获取退款接口
	 * @param context
	 */
	private void getReimburse(final Activity context,String babyId){
		JsonObject request = new JsonObject();
		request.addProperty("babyId", babyId);
		ApiClient.getWithToken(context, "pay/getReimburse", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("getReimburse", responseString);
						try {
							JSONObject json = new JSONObject(responseString);
							Boolean status = json.getBoolean("operationStatus");
							String msg = json.getString("msg");
							if (status) {
								GetReimburseResponseVo vo = JSON.parseObject(responseString,GetReimburseResponseVo.class);
								txt_baby.setText( vo.babyName);
								txt_money.setText(Utils.formatMoney(vo.reimburseNo.intValue()));
								txt_status.setText(vo.reimburseStatus);
								txt_reason.setText(vo.refundReason);
								txt_disposeMsg.setText(vo.disposeMsg);
								
								// Any other operationType leaves the button hidden with tag 3.
								if (vo.operationType == 1) {//撤销退款申请
									btn_return.setVisibility(View.VISIBLE);
									btn_return.setText("撤销退款申请");
									btn_return.setTag(1);
								}else if (vo.operationType == 2) {//再次提交退款申请
									btn_return.setVisibility(View.VISIBLE);
									btn_return.setText("再次提交退款");	
									btn_return.setTag(2);
								}
								
							}else {
								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Utils.ToastError(context);
					}
				},false,DialogFactory.creatRequestDialog(context, "正在加载……"));
	}
	
	/**
	 * 撤销退款申请
	 * @param context
	 */
	private void cancelReimburse(final Activity context,String babyId){
		JsonObject request = new JsonObject();
		request.addProperty("babyId", babyId);
		ApiClient.postWithToken(context, "pay/cancelReimburse", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("cancelReimburse", responseString);
						try {
							JSONObject json = new JSONObject(responseString);
							Boolean status = json.getBoolean("operationStatus");
							String msg = json.getString("msg");
							if (status) {
								Utils.ToastSuccess(context, "撤销退款申请成功");
								// This screen closes only after a successful cancel. An error
								// leaves it open with the message shown.
								finish();
							}else {
								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						
					}
				}, DialogFactory.creatRequestDialog(context, "正在提交……"));
	}
	

}
