/*
 * Lets the user create a new receiving address or edit an existing one, then save it to the server
 * or delete it. onCreate reads a ReceivingListVo extra: if it carries a shippingAddressVo the form
 * is prefilled and the screen is in edit mode; otherwise an empty object is used, delete is hidden
 * and the screen is in add mode. The region dialog writes the chosen ShippingAddressVo into that
 * same object, and save validates the other fields into it before posting. initRes must run before
 * initEvent and before the prefill, because both dereference the view fields it binds.
 */
package cn.dorreza.library.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.ReceivingListVo;
import cn.dorreza.library.net.bean.shop.ShippingAddressVo;
import cn.dorreza.library.views.controls.DialogChooseAddr;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;

public class EditAddrGoodsActivity extends BaseActivity  implements View.OnClickListener{
	private EditText ed_name;
	private EditText ed_num;
	private EditText ed_addr;
	private EditText ed_detail_addr;
	private Button btn_save;
	private Button btn_delete;
	
	/**
	 * Shared form state: prefill reads it, the region dialog sets its shippingAddressVo, save
	 * fills and sends it, and delete sends its shippingAddressKey.
	 */
	ReceivingListVo vo;
	/**
	 * Chooses both the endpoint suffix and the success message in changeReceivingList.
	 */
	boolean isAdd = false;
	/**
	 * Set just before each save request and used in the callback both as the URL suffix and as the
	 * log tag.
	 */
	String tag;
	DialogChooseAddr dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_addr);
		initRes();
		initEvent();
		vo = (ReceivingListVo) getIntent().getSerializableExtra("ReceivingListVo");
		// An extra that is present but has no shippingAddressVo is treated like no extra at all
		// and replaced by a fresh object, so its key is not kept.
		if(vo!=null&&vo.shippingAddressVo != null){
			ed_name.setText(vo.consignee);
			ed_detail_addr.setText(vo.shippingAddressVo.address);
			ed_addr.setText(vo.shippingAddressVo.provinceName+vo.shippingAddressVo.cityName+vo.shippingAddressVo.districtName);
			ed_num.setText(vo.phone);
			isAdd = false;
		}else{
			vo = new ReceivingListVo();
			btn_delete.setVisibility(View.GONE);
			isAdd = true;
		}
	}
	@Override
	protected void initRes() {
		super.initRes();
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_num = (EditText) findViewById(R.id.ed_num);
		ed_addr = (EditText) findViewById(R.id.ed_addr);
		ed_detail_addr = (EditText) findViewById(R.id.ed_detail_addr);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_delete = (Button) findViewById(R.id.btn_delete);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		ed_addr.setOnClickListener(this);
		
		dlg = new DialogChooseAddr(this);
		dlg.setOnChooseResultListener(new DialogChooseAddr.OnChooseResult() {
			@Override
			public void onClick(ShippingAddressVo vor) {
				// City and district can be null here and become empty text, so a province-only
				// choice shows just the province.
				ed_addr.setText(vor.provinceName+(vor.cityName == null?"":vor.cityName)+(vor.districtName == null?"":vor.districtName));
				// Replacing the whole address object discards any detail text typed earlier; save
				// copies ed_detail_addr into it again.
				vo.shippingAddressVo = vor;
			}
		});
	}
	@Override
	protected String getTag() {
		return "修改收件人信息";
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ed_addr:
			dlg.show();
			break;
		case R.id.btn_save:
			changeReceivingList(this, isAdd);
			break;
		case R.id.btn_delete:
			deleteReceiving(this, vo.shippingAddressKey);
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order: name, phone, region, detail address. Each failure shows an error toast
	 * and returns before any request is sent, so a partial form never reaches the server.
	 */
	private void changeReceivingList(final Activity context,final  boolean isadd) {
		vo.consignee = ed_name.getText().toString();
		if(vo.consignee==null || vo.consignee.equals("")){
			Utils.ToastError(context, "请填写收件人");
			return;
		}
		vo.phone = ed_num.getText().toString();
		// The number passes if either Utils.isTelNo or Utils.isPhoneNO accepts it.
		if(vo.phone==null || (!Utils.isTelNo(vo.phone) && !Utils.isPhoneNO(vo.phone))){
			Utils.ToastError(context, "请填写正确的联系电话");
			return;
		}
		if(vo.shippingAddressVo == null ){
			Utils.ToastError(context, "请选择地区");
			return;
		}
		// The detail text is stored inside shippingAddressVo, which is why the region check must
		// come first.
		vo.shippingAddressVo.address = ed_detail_addr.getText().toString();
		if(vo.shippingAddressVo.address == null||vo.shippingAddressVo.address.equals("") ){
			Utils.ToastError(context, "请填写详细地址");
			return;
		}
		JSONObject requestParams = new JSONObject();
		requestParams.put("shippingAddressKey", vo.shippingAddressKey);
		requestParams.put("phone", vo.phone);
		requestParams.put("consignee", vo.consignee);
		requestParams.put("shippingAddressVo", vo.shippingAddressVo);
		if(isadd){
			tag = "addReceivingList";
		}else{
			tag="changeReceivingList";
		}
		// The progress dialog from DialogFactory is passed along with the request so it can be
		// shown while the request is in flight.
		ApiClient.postWithToken(context, "biz/"+tag, requestParams,new TextHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
				Utils.ToastError(context);
			}
			public void onSuccess(int statusCode, Header[] headers,	String responseString) {
				Utils.Tlog(tag, responseString);
				 org.json.JSONObject responseJSON;
				try {
					responseJSON = new org.json.JSONObject(responseString);
					// A missing or non-boolean operationStatus throws JSONException, which is only
					// printed, so the user sees no message.
					Boolean OperationStatus = responseJSON.getBoolean("operationStatus");
					String msg = responseJSON.getString("msg");
					if(OperationStatus){
						if(isadd){
							Utils.ToastSuccess(context, "添加成功");
						}else{
							Utils.ToastSuccess(context, "修改成功");
						}
						// RESULT_OK lets a caller that used startActivityForResult know the list
						// changed.
						setResult(RESULT_OK);
						finish();
					}else{
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, DialogFactory.creatRequestDialog(context, "正在提交……"));
		
		
		
		
	}
	private void deleteReceiving(final Activity context,String shippingAddressKey) {
		JsonObject jsonObj =new JsonObject();
		jsonObj.addProperty("shippingAddressKey",shippingAddressKey);
		
		ApiClient.postWithToken(context, "biz/deleteReceiving", jsonObj,new TextHttpResponseHandler() {
            
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString,
                                  Throwable throwable) {
                Utils.ToastError(context);
            }
            
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
            	 Utils.Tlog("deleteReceiving", responseString);
				 org.json.JSONObject responseJSON;
					try {
						responseJSON = new org.json.JSONObject(responseString);
						Boolean OperationStatus = responseJSON.getBoolean("operationStatus");
						String msg = responseJSON.getString("msg");
						if(OperationStatus){
							Utils.ToastSuccess(context, "删除成功");
							// Unlike save, deletion finishes without setting a result.
							finish();
						}else{
							Utils.ToastError(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
            }
        },DialogFactory.creatRequestDialog(context, "正在提交……"));
	}
}
