/*
 * Builds an exchange or return request for one ordered item and submits it to biz/returnGoods.
 * onCreate reads a ReturnGoodsRequestResponseVo extra; only when it is present are the fields
 * filled and the listeners attached, so without it the screen does nothing. The radio group sets
 * returnType and shows the address row only for exchange. Tapping that row opens AddrListActivity,
 * and its result overwrites the recipient in vo. Commit validates the form, sends it, and on
 * success opens ReturnGoodsSuccessActivity with the returned returnGoodsId and closes this screen.
 */
package cn.dorreza.library.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.ReceivingListVo;
import cn.dorreza.library.net.bean.shop.ReturnGoodsRequestResponseVo;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodsActivity extends BaseActivity  implements View.OnClickListener{
	private static final int REQUEST_IMAGE = 3;
	
	private RadioGroup rg_way;
	private RadioButton rb_change;
	private RadioButton rb_return;
	private EditText ed_info;
	private EditText ed_num;
	private TextView txt_expectationRefund;
	private EditText ed_phone;
	private LinearLayout layout_addr;
	private Button btn_commit;
	
	//收货地址
	private TextView txt_name;
	private ImageView img_addr_locate;
	private TextView txt_phone;
	private TextView txt_addr;
	private ImageView img_edit;
	
	/**
	 * Source of orderId, goodsId, price and the recipient; onActivityResult replaces its recipient
	 * fields, and returnGoods sends them.
	 */
	ReturnGoodsRequestResponseVo vo;
	/**
	 * Starts at 1 and changes only when the radio selection changes, alongside the address row's
	 * visibility.
	 */
	int returnType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_goods);
		vo = (ReturnGoodsRequestResponseVo) getIntent().getSerializableExtra("ReturnGoodsRequestResponseVo");
		initRes();
		// initEvent is inside this guard as well, so with no extra the buttons have no listeners.
		if(vo!=null){
			initView();
			initEvent();
		}
	}
	
	
	/**
	 * Must run after initRes, since it writes to ed_num, ed_phone and txt_expectationRefund.
	 */
	private void initView() {
		initAddr();
		ed_num.setText(vo.goodsNo+"");
		ed_phone.setText(vo.contactPhone);
		// The expected refund is quantity times unit price: goodsNo 2 and sell 1500 give
		// formatMoney(3000).
		txt_expectationRefund.setText(Utils.formatMoney( vo.goodsNo * vo.sell));
	}


	@Override
	protected void initRes() {
		super.initRes();
		rg_way = (RadioGroup) findViewById(R.id.rg_way);
		rb_change = (RadioButton) findViewById(R.id.rb_change);
		rb_return = (RadioButton) findViewById(R.id.rb_return);
		ed_info = (EditText) findViewById(R.id.ed_info);
		ed_num = (EditText) findViewById(R.id.ed_num);
		txt_expectationRefund = (TextView) findViewById(R.id.txt_expectationRefund);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		layout_addr = (LinearLayout) findViewById(R.id.layout_addr);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		
	}

	private void postReturnGoods(final Activity context,Long orderId,Long goodsId,int goodsNo ) {
		JsonObject requestParams =new JsonObject();
		requestParams.addProperty("orderId",orderId);
		requestParams.addProperty("goodsId",goodsId);
		requestParams.addProperty("goodsNo",goodsNo);
		ApiClient.postWithToken(context, "biz/returnGoodsRequest", requestParams,new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString,
					Throwable throwable) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				 Utils.Tlog("returnGoodsRequest", responseString);
				 JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(responseString);
					Boolean OperationStatus = responseJSON.getBoolean("operationStatus");
					String msg = responseJSON.getString("msg");
					if(OperationStatus){
						vo = JSON.parseObject(responseString, ReturnGoodsRequestResponseVo.class);
						if(vo!=null){
							initView();
						}
					}else{
						Utils.ToastError(context, msg);
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * The address views are bound here rather than in initRes, so they are set only once vo
	 * exists. vo.shippingAddressVo must not be null, because fullAddress is read from it.
	 */
	private void initAddr() {
		img_addr_locate = (ImageView) findViewById(R.id.img_addr_locate);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_addr = (TextView) findViewById(R.id.txt_addr);
		img_edit = (ImageView) findViewById(R.id.img_edit);
		
		txt_name.setText(vo.consignee);
		txt_phone.setText(vo.phone);
		txt_addr.setText(vo.shippingAddressVo.fullAddress);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		layout_addr.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		
		rg_way.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves returnType and the row visibility unchanged.
				if(checkedId == R.id.rb_change){
					returnType = 1;
					layout_addr.setVisibility(View.VISIBLE);
				}else if(checkedId == R.id.rb_return){
					returnType = 2;
					layout_addr.setVisibility(View.GONE);
				}
				
			}
			
		});
	}
	@Override
	protected String getTag() {
		return "申请退换";
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_addr:
			// Opened only from the address row, whose listener exists only when vo was present, so
			// the views used in onActivityResult are already bound.
			Intent addr = new Intent(this,AddrListActivity.class);
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(addr, 1);
			break;
		case R.id.btn_commit:
			returnGoods(this);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){
				ReceivingListVo result = (ReceivingListVo) data.getSerializableExtra("ReceivingListVo");
				if(result!=null){
					// Only the recipient fields are replaced; orderId, goodsId and the price stay
					// as received.
					vo.consignee = result.consignee;
					vo.phone = result.phone;
					vo.shippingAddressVo = result.shippingAddressVo;
					txt_name.setText(vo.consignee);
					txt_phone.setText(vo.phone);
					txt_addr.setText(vo.shippingAddressVo.fullAddress);
				}
			}
		}
	}
	/**
	 * Fields are collected into locals and checked in order: reason, quantity, contact phone. Each
	 * empty value shows a toast and returns before the request.
	 */
	private void returnGoods(final Activity context) {
		Integer 		returnType;	//	退换货类型	1表示换货,2表示退货
		String 		reason;	//	申请说明
		Long 		orderId;	//	订单主键
		Long 		goodsId;	//	商品主键
		String 		goodsNo;	//	申请商品数量
		String 		contactPhone;	//	联系电话
		String 		phone;	//	收货人电话
		String 		consignee;	//	收货人姓名
		
		returnType = this.returnType;
		reason = ed_info.getEditableText().toString();
		if(reason==null || reason.equals("")){
			Utils.ToastError(context, "请填写退货原因");
			return;
		}
		orderId = vo.orderId;
		goodsId = vo.goodsId;
		// The quantity is sent as the typed text, not the number held in vo.
		goodsNo = ed_num.getEditableText().toString();
		if(goodsNo==null||goodsNo.equals("")){
			Utils.ToastError(context, "请填写退换数量");
			return;
		}
		contactPhone = ed_phone.getText().toString();
		if(contactPhone==null||contactPhone.equals("")){
			Utils.ToastError(context, "请填写正确的联系电话");
			return;
		}
		// The recipient comes from vo, which the address picker may have updated.
		phone = vo.phone;
		consignee =vo.consignee;
		String[] strs = {"",""};
		
		com.alibaba.fastjson.JSONObject requestParams =new com.alibaba.fastjson.JSONObject();
		requestParams.put("returnType", returnType);
		requestParams.put("reason", reason);
		requestParams.put("pictureUrlList", strs);
		requestParams.put("orderId", orderId);
		requestParams.put("goodsId", goodsId);
		requestParams.put("goodsNo", goodsNo);
		requestParams.put("contactPhone", contactPhone);
		requestParams.put("phone", phone);
		requestParams.put("consignee", consignee);
		// The address is sent for returns (type 2) too, even though its row is hidden then.
		requestParams.put("shippingAddressVo", vo.shippingAddressVo);
		
		ApiClient.postWithToken(context, "biz/returnGoods", requestParams,new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString,
					Throwable throwable) {
				Utils.ToastError(context);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				 Utils.Tlog("returnGoods", responseString);
				JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(responseString);
					Boolean OperationStatus = responseJSON.getBoolean("operationStatus");
					String msg = responseJSON.getString("msg");
					if(OperationStatus){
						// A missing returnGoodsId throws JSONException, which is only printed, so
						// the screen neither navigates nor shows an error.
						String returnGoodsId = responseJSON.getString("returnGoodsId");
						Intent i = new Intent(context,ReturnGoodsSuccessActivity.class);
						i.putExtra("returnGoodsId", returnGoodsId);
						context.startActivity(i);
						// Qualified with the outer class because this code runs inside the
						// anonymous handler.
						ReturnGoodsActivity.this.finish();
					}else{
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	
	
	
	
	
	}


	
}
