/*
 * Shows the checkout screen for an order passed in the launching intent as a serialized
 * UpdateOrderResponseVo. The user can pick an address and a delivery method, then submit the
 * order. The vo field is the shared state. initView renders it, the deliver dialog writes the
 * chosen deliverId into it, postupdateOrder replaces it with the server's answer after an address
 * screen returns, and postOrder reads it to build the order. A successful order opens the payment
 * page with the returned URL and finishes with RESULT_OK.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.PayWebActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.DeliverVo;
import cn.dorreza.library.net.bean.shop.GoodsVo;
import cn.dorreza.library.net.bean.shop.ReceivingVo;
import cn.dorreza.library.net.bean.shop.UpdateOrderResponseVo;
import cn.dorreza.library.views.adapter.OrderItemAdapter;
import cn.dorreza.library.views.controls.DialogChooseDeliver;
import cn.dorreza.library.views.controls.MeasureListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

//购书页
public class BuyGoodsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout layout_addr, layout_way,lyout_sendandprice;
	private LinearLayout layout_add_addr;
	private MeasureListView lv_books;
	private RelativeLayout layout_price;
	private Button btn_buy;
	private TextView txt_sendprice, txt_sendname, txt_tag,total_price,actual_price;
	/**
	 * Order being checked out. Every render and request reads it, and it is replaced whole when a
	 * biz/updateOrder call succeeds.
	 */
	UpdateOrderResponseVo vo;

	private ImageView img_addr_locate;
	private TextView txt_name, txt_phone, txt_addr;// 地址、姓名、电话
	private ImageView img_edit;
   private EditText ed_msg;
	private OrderItemAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_buy_goods);
		vo = (UpdateOrderResponseVo) getIntent().getSerializableExtra(
				"UpdateOrderResponseVo");
		initRes();
		// Without an order the views are looked up but never filled or wired to clicks. The dialog
		// listener and onActivityResult dereference vo, so they rely on this guard.
		if (vo != null) {
			initView();
			initEvent();
		}

	}

	private void initView() {
		// An address counts as present only when both receivingVo and its shippingAddressKey are
		// non-null. postOrder uses the same test to block submission.
		if (vo.receivingVo != null && vo.receivingVo.shippingAddressKey != null) {
			layout_add_addr.setVisibility(View.GONE);
			layout_addr.setVisibility(View.VISIBLE);
			initAddr(vo.receivingVo);
		}else{
			layout_add_addr.setVisibility(View.VISIBLE);
			layout_addr.setVisibility(View.GONE);
		}
		// A new adapter is built on every render, so after an update the list shows the goods from
		// the latest response.
		mAdapter=new OrderItemAdapter(this, vo.goodsList);
		lv_books.setAdapter(mAdapter);
		txt_sendname.setText(vo.deliverName);
		txt_sendprice.setText(Utils.formatMoney(vo.freight));
		total_price.setText(Utils.formatMoney(vo.total));
		// The payable amount is freight plus goods total. For example, freight 10 and total 58.5
		// give 68.5 before Utils.formatMoney formats it.
		actual_price.setText(Utils.formatMoney(vo.freight+vo.total));
	}

	@Override
	protected void initRes() {
		super.initRes();
		layout_addr = (LinearLayout) findViewById(R.id.layout_addr);
		layout_add_addr = (LinearLayout) findViewById(R.id.layout_add_addr);
		lv_books =  (MeasureListView) findViewById(R.id.lv_books);
		lyout_sendandprice = (LinearLayout) findViewById(R.id.lyout_sendandprice);
		ed_msg=(EditText) findViewById(R.id.ed_msg);
		total_price=(TextView) findViewById(R.id.total_price);
		layout_way = (LinearLayout) findViewById(R.id.layout_way);
		layout_price = (RelativeLayout) findViewById(R.id.layout_price);
		// actual_price is bound to the item_price view and always shows freight plus goods total.
		actual_price=(TextView) findViewById(R.id.item_price);
		txt_sendprice = (TextView) findViewById(R.id.txt_sendprice);
		txt_sendname = (TextView) findViewById(R.id.txt_sendname);
		txt_tag = (TextView) findViewById(R.id.txt_tag);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		img_addr_locate = (ImageView) findViewById(R.id.img_addr_locate);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_addr = (TextView) findViewById(R.id.txt_addr);
		img_edit = (ImageView) findViewById(R.id.img_edit);
		// The dialog is built here, before initEvent wires lyout_sendandprice to show it.
		dlg=new DialogChooseDeliver(BuyGoodsActivity.this);
		dlg.setOnChooseResultListener(new DialogChooseDeliver.OnChooseResult() {
			
			@Override
			public void onClick(DeliverVo vor) {
				txt_sendname.setText(vor.deliverName);
				txt_sendprice.setText(Utils.formatMoney(vor.freight));
				// The payable amount is recomputed from the chosen freight and the current goods
				// total. Only deliverId is stored back into vo, so the next submit sends the
				// chosen delivery.
				actual_price.setText(Utils.formatMoney(vor.freight+vo.total));
				vo.deliverId=vor.deliverId;
				
			}
		});
	}

	DialogChooseDeliver dlg ;
	// 装填地址信息
	private void initAddr(ReceivingVo rvo) {
		txt_name.setText(rvo.consignee);
		txt_phone.setText(rvo.phone);
		txt_addr.setText(rvo.shippingAddress);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		layout_addr.setOnClickListener(this);
		layout_add_addr.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		lyout_sendandprice.setOnClickListener(this);
		layout_way.setOnClickListener(this);
	}

	@Override
	protected String getTag() {
		return "购书";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_addr://选择地址
			Intent addrIntent =new Intent(BuyGoodsActivity.this,AddrListActivity.class);
			// Request codes 1 (pick an address) and 2 (add an address) lead to the same refresh in
			// onActivityResult.
			startActivityForResult(addrIntent, 1);
			break;
		case R.id.layout_add_addr://添加地址
			Intent addAddrIntent =new Intent(BuyGoodsActivity.this,EditAddrGoodsActivity.class);
			startActivityForResult(addAddrIntent, 2);
			break;
			
		case R.id.lyout_sendandprice://更改快递方式
			dlg.show();
			break;
		case R.id.btn_buy://提交
			postOrder(this);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request and result code, including a cancelled screen, and re-fetches the
		// order so a changed address is picked up from the server.
		postupdateOrder(this,vo.goodsList);
	}
	
	/**
	 * Sends the current goods list to biz/updateOrder with a progress dialog. A true
	 * operationStatus re-parses the whole response into vo and re-renders the screen.
	 */
	private void postupdateOrder(final Activity context,List<GoodsVo> goodsList) {
		JSONObject request = new JSONObject();
		request.put("goodsList", goodsList);
		ApiClient.postWithToken(context, "biz/updateOrder", request,
		new TextHttpResponseHandler() {
			@Override
				public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.Tlog("updateOrder", response);
				try {
					org.json.JSONObject result = new org.json.JSONObject(response);
					Boolean operationStatus = result.getBoolean("operationStatus");
					String msg = result.getString("msg");
					if (operationStatus) {
						 vo = JSON.parseObject(response,
		                 UpdateOrderResponseVo.class);
		                  if (vo != null) {
		                   initView();
		                  } 
					} else {
						// A false operationStatus shows the server's msg text.
						Utils.ToastError(context, msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, DialogFactory.creatRequestDialog(context, "正在提交……"));
		
	}

	/**
	 * Builds the order from vo and the typed message. The message is an empty string when the box
	 * is blank, and deliverId reflects any pick made in the deliver dialog.
	 */
	private void postOrder(final Activity context) {
		if (vo.receivingVo == null || vo.receivingVo.shippingAddressKey == null) {
			Utils.ToastError(context, "请添加收货地址");
			return;
		}
		JSONObject request = new JSONObject();
		request.put("deliverId", vo.deliverId);
		request.put("shippingAddressKey", vo.receivingVo.shippingAddressKey);
		request.put("goodsList", vo.goodsList);
		request.put("message", ed_msg.getText().toString());
		ApiClient.postWithToken(context, "biz/order", request,
		new TextHttpResponseHandler() {
			@Override
				public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Utils.ToastError(context);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Utils.Tlog("order", response);
				try {
					org.json.JSONObject result = new org.json.JSONObject(response);
					Boolean operationStatus = result.getBoolean("operationStatus");
					String msg = result.getString("msg");
					if (operationStatus) {
						// If payUrl is missing, getString throws JSONException, which is only
						// logged, so the screen stays open.
						String payUrl=result.getString("payUrl");
						Intent payIntent=new Intent(context,PayWebActivity.class);
						payIntent.putExtra("payUrl", payUrl);
						// The payment page is started before finish, so it stays on top once this
						// screen closes.
						context.startActivity(payIntent);
						Intent data = new Intent();
						// RESULT_OK tells the caller the order was placed.
						setResult(RESULT_OK, data);
						finish();
					} else {
						Utils.ToastError(context, msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}, DialogFactory.creatRequestDialog(context, "正在提交……"));
	}

}
