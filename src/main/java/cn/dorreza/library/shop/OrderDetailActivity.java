/*
 * Shows one order: its id and time come straight from the OrderVo extra, while goods, logistics,
 * prices and the recipient are fetched from biz/getOrder. onCreate reads the extra, binds views in
 * initRes, then calls loadOrder; the response is parsed with fastjson into GetOrderResponseVo and
 * passed to initView, which fills both list adapters and the text fields. Without the extra
 * nothing is requested and the views stay empty.
 */
package cn.dorreza.library.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.GetOrderResponseVo;
import cn.dorreza.library.net.bean.shop.OrderVo;
import cn.dorreza.library.views.adapter.LogisticsAdapter;
import cn.dorreza.library.views.adapter.OrderItemAdapter;
import cn.dorreza.library.views.controls.MeasureListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity  implements View.OnClickListener{
	
	private MeasureListView lv_books;
	private TextView send_price;
	private TextView totol_price;
	private TextView txt_msg;
	private TextView txt_name;
	private TextView txt_phone;
	private TextView txt_addr;
	private TextView order_id;
	private TextView tv_order_id;
	private TextView tv_order_time;
	private TextView logistics_status;
	private MeasureListView list_logistics;
	
	OrderVo vo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Read before initRes, but only used after it, because loadOrder's callback writes into
		// the views.
		vo = (OrderVo) getIntent().getSerializableExtra("OrderVo");
		initRes();
		initEvent();
		if(vo != null ){
			loadOrder(this,vo.orderId);
			// Concatenating with an empty string turns the Long id into display text.
			tv_order_id.setText(""+vo.orderId);
			tv_order_time.setText(vo.orderTime);
		}
		
	}
	@Override
	protected void initRes() {
		super.initRes();
		lv_books = (MeasureListView) findViewById(R.id.lv_books);
		send_price = (TextView) findViewById(R.id.send_price);
		totol_price = (TextView) findViewById(R.id.totol_price);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_addr = (TextView) findViewById(R.id.txt_addr);
		order_id= (TextView) findViewById(R.id.order_id);
		tv_order_id= (TextView) findViewById(R.id.tv_order_id);
		tv_order_time= (TextView) findViewById(R.id.tv_order_time);
		logistics_status= (TextView) findViewById(R.id.logistics_status);
		list_logistics= (MeasureListView) findViewById(R.id.list_logistics);
		
	}
	
	/**
	 * Every referenced part of the response (goodsList, expressMsgArray, freight, total,
	 * receivingVo) is dereferenced or handed to an adapter without a null check, so the server
	 * must send them.
	 */
	private void initView(GetOrderResponseVo responseVo) {
		OrderItemAdapter goodAdapter = new OrderItemAdapter(this, responseVo.goodsList);
		// The adapter also gets the OrderVo from the intent, not the fetched response.
		goodAdapter.setVo(vo);
		lv_books.setAdapter(goodAdapter);
		LogisticsAdapter adaper = new LogisticsAdapter(this, responseVo.expressMsgArray );
		list_logistics.setAdapter(adaper );
		// freight and total are numbers truncated with intValue before formatting, so with a
		// freight of 12.9 formatMoney receives 12.
		send_price.setText(responseVo.deliverName +"  "+Utils.formatMoney(responseVo.freight.intValue()));
		totol_price.setText(Utils.formatMoney(responseVo.total.intValue()));
		txt_name.setText(responseVo.receivingVo.consignee);
		txt_phone.setText(responseVo.receivingVo.phone);
		txt_msg.setText(responseVo.message);
		txt_addr.setText(responseVo.receivingVo.shippingAddress);
		order_id.setText(responseVo.expressNo);
		logistics_status.setText(responseVo.orderStatus);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
	}
	@Override
	protected String getTag() {
		return "订单信息";
	}
	
	/**
	 * No view registers this listener and no ids are handled, so clicks fall through to the
	 * default branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private void  loadOrder(Activity context,Long orderId) {
		JsonObject requestParams =new JsonObject();
		requestParams.addProperty("orderId",orderId);
		// A token-authenticated GET. Unlike the save and delete calls elsewhere, no progress
		// dialog is passed here.
		ApiClient.getWithToken(context, "biz/getOrder", requestParams,new TextHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString,
                                  Throwable throwable) {
                Utils.ToastError(context);
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
				 Utils.Tlog("getOrder", responseString);
                 JSONObject responseJSON;
                	try {
                		responseJSON = new JSONObject(responseString);
                		Boolean OperationStatus = responseJSON.getBoolean("operationStatus");
                		String msg = responseJSON.getString("msg");
                		// When operationStatus is false, msg is read but never shown and the
                		// screen stays empty.
                		if(OperationStatus){
                			// This local vo shadows the field, so the field keeps the intent's
                			// OrderVo for the adapter.
                			GetOrderResponseVo vo = JSON.parseObject(responseString, GetOrderResponseVo.class);
                			initView(vo);
                			
                		}
                		
                	} catch (JSONException e) {
                		e.printStackTrace();
                	}
                	
                }
        });
	}
}
