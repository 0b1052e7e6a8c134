package cn.dorreza.library.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.ReturnGoodsDetailsResponseVo;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one return or exchange request, loaded by returnGoodsId. While the parcel is awaited, it
 * also lets the user enter the courier and tracking number.
 */
public class ReturnGoodsSuccessActivity extends BaseActivity implements View.OnClickListener{

	private ImageView img_addr_locate,img_edit,layout_load_error;
	private TextView txt_name,txt_phone,txt_addr,txt_status,txt_status_reason,
	txt_way,txt_final_way,txt_expectationRefund,txt_info,txt_return_addr;//返回名称电话地址 状态;
	private EditText ed_send_id,ed_send_name;//快递单号
	private RelativeLayout layout_loading;
	private LinearLayout layout_addr,layout_send_co,layout_load_total;
	private Button btn_save,btn_return_cart;

	String returnGoodsId;// 获取returnGoodsId

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_goods_success);
		// initRes must run before initEvent, because initEvent attaches listeners to buttons found
		// in initRes. The fetch runs last because its callbacks write into these views.
		initRes();
		initEvent();
		returnGoodsId = getIntent().getStringExtra("returnGoodsId");
		returnGoodsDetails(this, returnGoodsId);

	}

	@Override
	public void initRes() {
		super.initRes();

		layout_load_total = (LinearLayout) findViewById(R.id.layout_load_total);
		// The error image also works as a retry button: tapping it reloads the details.
		layout_load_error = (ImageView) findViewById(R.id.layout_load_error);
		layout_load_error.setOnClickListener(this);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);

		txt_status = (TextView) findViewById(R.id.txt_status);
		txt_status_reason = (TextView)findViewById(R.id.txt_status_reason);
		txt_way = (TextView) findViewById(R.id.txt_way);
		txt_final_way = (TextView)findViewById(R.id.txt_final_way);
		txt_expectationRefund = (TextView) findViewById(R.id.txt_expectationRefund);
		txt_info = (TextView) findViewById(R.id.txt_info);
		txt_return_addr = (TextView) findViewById(R.id.txt_return_addr);
		ed_send_name = (EditText)findViewById(R.id.ed_send_name);
		ed_send_id = (EditText)findViewById(R.id.ed_send_id);
		layout_addr = (LinearLayout)findViewById(R.id.layout_addr);
		layout_send_co = (LinearLayout)findViewById(R.id.layout_send_co);
		btn_save = (Button)findViewById(R.id.btn_save);
		btn_return_cart = (Button) findViewById(R.id.btn_return_cart);
	}

	private void initView(ReturnGoodsDetailsResponseVo vo) {
		if (vo != null) {
			// Start from the read-only state so each status case only turns on what it needs.
			// Statuses other than 1 to 3 keep this state, with the return address and courier
			// section shown.
			txt_status_reason.setVisibility(View.GONE);
			ed_send_id.setEnabled(false);
			ed_send_name.setEnabled(false);
			btn_save.setVisibility(View.GONE);
			switch (vo.disposeStatusId) {
			case 1:
				txt_return_addr.setVisibility(View.GONE);
				layout_send_co.setVisibility(View.GONE);
				break;
			// Only this status makes the courier fields editable and shows the save button.
			case 2://待寄回
				ed_send_id.setEnabled(true);
				ed_send_name.setEnabled(true);
				btn_save.setVisibility(View.VISIBLE);
				break;

			case 3://审核不通过
				txt_return_addr.setVisibility(View.GONE);
				layout_send_co.setVisibility(View.GONE);
				txt_status_reason.setVisibility(View.VISIBLE);
				txt_status_reason.setText("审核不通过原因："+vo.auditNotPassReason);

				break;

			default:
				break;
			}
			// The shipping address block appears only for an exchange. The null check comes first
			// because expectationTreatment may be absent.
			if (vo.expectationTreatment != null && vo.expectationTreatment.equals("换书")) {
				layout_addr.setVisibility(View.VISIBLE);
			}else {
				layout_addr.setVisibility(View.GONE);
			}

			txt_status.setText(vo.disposeStatus);
			txt_way.setText(vo.expectationTreatment);
			txt_final_way.setText(vo.finalTreatment);
			txt_info.setText(vo.reason);
			txt_return_addr.setText("退换邮寄地址："+vo.aftermarketAddress+"    "+vo.aftermarketPhone);
			ed_send_id.setText(vo.deliverNo);
			ed_send_name.setText(vo.deliverName);
			txt_expectationRefund.setText(Utils.formatMoney(vo.expectationRefund));

			initAddr(vo);
		}

	}
	/**
	 * These views are looked up on every successful load, not in initRes. The edit icon stays
	 * hidden because the address is read-only on this screen.
	 */
	private void initAddr(ReturnGoodsDetailsResponseVo vo) {
		img_addr_locate = (ImageView) findViewById(R.id.img_addr_locate);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_addr = (TextView) findViewById(R.id.txt_addr);
		img_edit = (ImageView) findViewById(R.id.img_edit);
		img_edit.setVisibility(View.GONE);

		txt_name.setText(vo.consignee);
		txt_phone.setText(vo.phone);
		txt_addr.setText(vo.shippingAddress);

	}

	@Override
	protected void initEvent() {
		super.initEvent();
		btn_save.setOnClickListener(this);
		btn_return_cart.setOnClickListener(this);
	}

	@Override
	protected String getTag() {
		return "申请退换";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save://提交
			// setDeliverNo closes the screen once the server accepts the number.
			setDeliverNo(this, returnGoodsId);
			break;
		case R.id.btn_return_cart://返回
			finish();
			break;
		case R.id.layout_load_error://加载失败
			returnGoodsDetails(this, returnGoodsId);
			break;

		default:
			break;
		}

	}

	/**
	 * 根据退货Id获取详情
	 * @param context
	 * @param returnGoodsId
	 */
	private void returnGoodsDetails(final Activity context,String returnGoodsId){
		// Show the overlay with the spinner and hide the error view. Success hides the whole
		// overlay; any other outcome swaps the spinner for the retry view.
		layout_load_total.setVisibility(View.VISIBLE);
		layout_loading.setVisibility(View.VISIBLE);
		layout_load_error.setVisibility(View.GONE);
		JsonObject request = new JsonObject();
		request.addProperty("returnGoodsId", returnGoodsId);
		ApiClient.postWithToken(context, "biz/returnGoodsDetails", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("returnGoodsDetails", responseString);
						try {
							JSONObject json = new JSONObject(responseString);
							Boolean status = json.getBoolean("operationStatus");
							// The value is unused, but getString throws JSONException when "msg"
							// is missing. A response without it therefore ends on the error view.
							json.getString("msg");
							if (status) {
								ReturnGoodsDetailsResponseVo vo = JSON.parseObject(responseString,ReturnGoodsDetailsResponseVo.class);
								initView(vo);
								layout_load_total.setVisibility(View.GONE);
								// Returning skips the error lines below. They run only when
								// operationStatus is false or parsing fails.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						layout_loading.setVisibility(View.GONE);
						layout_load_error.setVisibility(View.VISIBLE);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString,Throwable throwable) {
						layout_loading.setVisibility(View.GONE);
						layout_load_error.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * 提交快递单号接口
	 * @param context
	 */
	private void setDeliverNo(final Activity context,String returnGoodsId){
		// Only exactly empty text is rejected here. Nothing is trimmed, so input made only of
		// spaces passes.
		String deliverName = ed_send_name.getEditableText().toString();
		String deliverNo = ed_send_id.getEditableText().toString();
		if (deliverName.equals("")) {
			Utils.ToastError(context, "请填写快递公司");
		}else if (deliverNo.equals("")) {
			Utils.ToastError(context, "请填写运单号");
		}else {
			JsonObject request = new JsonObject();
			request.addProperty("returnGoodsId", returnGoodsId);
			request.addProperty("deliverName", deliverName);
			request.addProperty("deliverNo", deliverNo);
			ApiClient.postWithToken(context, "biz/setDeliverNo", request,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Utils.Tlog("setDeliverNo", responseString);
							try {
								JSONObject json = new JSONObject(responseString);
								Boolean status = json.getBoolean("operationStatus");
								String msg = json.getString("msg");
								if (status) {
									Utils.ToastError(context, "提交成功");
									finish();
								}else {
									Utils.ToastError(context, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Utils.ToastError(context);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString,Throwable throwable) {
							Utils.ToastError(context);
						}
					},DialogFactory.creatRequestDialog(context, "正在提交……"));
		}
	}
}
