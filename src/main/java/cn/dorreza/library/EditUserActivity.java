/*
 * Shows the signed-in account's avatar, nickname, sex, birthday and default receiving address, and
 * lets the user change each one. onCreate fetches the account and the address list over the
 * network. Each successful response is written raw to a FileCache under a fixed key, and on
 * network failure that cached copy is parsed instead, so the screen can still fill. Nickname and
 * sex are edited in EditUserDetailActivity and addresses in AddrListActivity, and onActivityResult
 * reloads the matching data when they return. Birthday and avatar are posted from here through
 * changeAccount, the avatar only after its upload returns a URL.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.ImageUtil;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.User;
import cn.dorreza.library.net.bean.shop.GetReceivingListResponseVo;
import cn.dorreza.library.net.bean.shop.ReceivingListVo;
import cn.dorreza.library.shop.AddrListActivity;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserActivity extends BaseActivity  implements View.OnClickListener {
	private ImageView img_edit;
	
	private RelativeLayout layout_edit_icon,layout_nike_name,layout_sex,layout_birthday,layout_addr;
	private ImageView arrow;
	private ImageView img_edit_icon,img_addr_locate;

	private TextView txt_nike_name;
	private TextView txt_sex;
	private TextView txt_birthday;
	private TextView txt_name;
	private TextView txt_phone;
	private TextView txt_addr;
	
	/**
	 * Request codes that onActivityResult branches on; nickname and sex edits share REQUEST_ACOUNT
	 * because both only need the account reloaded.
	 */
	private static final int REQUEST_IMAGE = 2;
	private static final int REQUEST_ACOUNT = 1;
	private static final int REQUEST_ADDR = 3;
	/**
	 * Paths returned by the image selector; only the first entry is used, since the selector is
	 * limited to one image.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * Stays null until loadAccountData parses a response or cache; onClick then omits the "data"
	 * extra, so the detail screen starts from its own defaults.
	 */
	User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		// Views must be looked up before initEvent attaches click listeners to them.
		initRes();
		initEvent();
		loadAccountData(this);
		getReceivingList(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	public void initRes(){
		super.initRes();
		layout_edit_icon=(RelativeLayout)findViewById(R.id.layout_edit_icon);
		arrow=(ImageView)findViewById(R.id.arrow);
		img_edit_icon=(ImageView)findViewById(R.id.img_edit_icon);
		layout_nike_name=(RelativeLayout)findViewById(R.id.layout_nike_name);
		txt_nike_name=(TextView)findViewById(R.id.txt_nike_name);
		layout_sex=(RelativeLayout)findViewById(R.id.layout_sex);
		txt_sex=(TextView)findViewById(R.id.txt_sex);
		layout_birthday=(RelativeLayout)findViewById(R.id.layout_birthday);
		txt_birthday=(TextView)findViewById(R.id.txt_birthday);
		layout_addr=(RelativeLayout)findViewById(R.id.layout_addr);
		img_addr_locate=(ImageView)findViewById(R.id.img_addr_locate);
		txt_name=(TextView)findViewById(R.id.txt_name);
		txt_phone=(TextView)findViewById(R.id.txt_phone);
		txt_addr=(TextView)findViewById(R.id.txt_addr);
		img_edit=(ImageView)findViewById(R.id.img_edit);
		img_edit.setVisibility(View.GONE);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		layout_edit_icon.setOnClickListener(this);
		layout_nike_name.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_birthday.setOnClickListener(this);
		layout_addr.setOnClickListener(this);
		
	}
	@Override
	protected String getTag() {
		return "修改账号信息";
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_edit_icon:
			onChoose(this);
			break;
		case R.id.layout_nike_name:
			Intent name=new Intent(this,EditUserDetailActivity.class);
			name.putExtra("type", EditUserDetailActivity.Title.NICK);
			if(user!=null)name.putExtra("data", user.nickname);
			startActivityForResult(name, REQUEST_ACOUNT);
			break;
		case R.id.layout_sex:
			Intent sex=new Intent(this,EditUserDetailActivity.class);
			sex.putExtra("type", EditUserDetailActivity.Title.SEX);
			if(user!=null)sex.putExtra("data", user.sex);
			startActivityForResult(sex, REQUEST_ACOUNT);
			break;
		case R.id.layout_addr:
			Intent addr=new Intent(this, AddrListActivity.class);
			startActivityForResult(addr, REQUEST_ADDR);
			break;
		case R.id.layout_birthday:
			// Today's date is read once when the dialog opens; it is both the dialog's initial
			// selection and the upper bound checked in onDateSet.
			Calendar c = Calendar.getInstance();
			final int cyear =  c.get(Calendar.YEAR);
			final int cmonth = c.get(Calendar.MONTH);
			final int cday = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog=new DatePickerDialog(this ,R.style.dlg_date, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String cdate=new StringBuilder().append(cyear)
						.append("年").append(cmonth+1).append("月")
						.append(cday).append("日").toString();
						String date=new StringBuilder().append(year)
								.append("年").append(monthOfYear+1).append("月")
								.append(dayOfMonth).append("日").toString();
						Log.v("fftime","current"+cdate);
						Log.v("fftime","choose"+date);
						// only today or earlier dates are accepted
						if(year<cyear||(year==cyear&&(monthOfYear<cmonth||(monthOfYear==cmonth&&dayOfMonth<=cday)))){
							txt_birthday.setText(date);
							// The label changes without waiting for the server; a null headUrl
							// means only the birthday is sent.
							changeAccount(EditUserActivity.this,date,null);
						}else{
							Utils.ToastError(EditUserActivity.this, "不能选未来的日期");
						}
					}
				}, cyear, cmonth, cday);
			dialog.show();
			break;
		}
	}
	/**
	 * Account fetch with an empty request body. A true operationStatus caches the raw text under
	 * "getAccount", parses it into User with fastjson and fills the views. A false status shows
	 * nothing. A missing key makes getBoolean throw JSONException, which is only printed. A
	 * loading dialog is passed in for the request.
	 */
	private void loadAccountData(final Activity context) {
		JsonObject request=new JsonObject();
		final FileCache fileCache=new FileCache(context);
		ApiClient.getWithToken(context, "account/getAccount", request,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Utils.Tlog("getAccount", responseString);
				try {
					JSONObject response=new JSONObject(responseString);
					Boolean Status=response.getBoolean("operationStatus");
					String msg=response.getString("msg");
					if (Status) {
						fileCache.writeJsonFile("getAccount", responseString);
						user = JSON.parseObject(responseString, User.class);
						initUserView(user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				String data=fileCache.readJsonFile("getAccount");
				// An empty string from the cache is taken to mean no earlier response was stored,
				// so the views are left as they are.
				if(!data.equals("")){
					user= JSON.parseObject(data,User.class);
					initUserView(user);
				}
			}
		},false,DialogFactory.creatRequestDialog(context, "正在加载……"));
	}
	/**
	 * Views are looked up again by the same ids as in initRes. A sex value of 1 shows the first
	 * label and any other value, including 0, shows the second.
	 */
	protected void initUserView(User user) {
		if(user!=null){
			img_edit_icon=(ImageView)findViewById(R.id.img_edit_icon);
			txt_nike_name=(TextView)findViewById(R.id.txt_nike_name);
			txt_sex=(TextView)findViewById(R.id.txt_sex);
			txt_birthday=(TextView)findViewById(R.id.txt_birthday);
			
			Utils.loadImageLocal(this, img_edit_icon, user.headUrl);
			txt_nike_name.setText(user.nickname);
			if(user.sex==1){
				txt_sex.setText("男");
			}else{
				txt_sex.setText("女");
			}
			txt_birthday.setText(user.birthday);
		}
		
	}
	/**
	 * Same cache-or-network pattern as loadAccountData under the "getReceivingList" key. Unlike
	 * the account fetch, a false status shows the server's msg as an error toast, and no loading
	 * dialog is passed.
	 */
	private void getReceivingList(final Activity context){
		JsonObject request=new JsonObject();
		final FileCache fileCache=new FileCache(context);
		ApiClient.getWithToken(context, "biz/getReceivingList", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, 
					String responseString) {
				Utils.Tlog("getReceivingList", responseString);
				try {
					JSONObject response=new JSONObject(responseString);
					Boolean Status=response.getBoolean("operationStatus");
					String msg=response.getString("msg");
					if (Status) {
						fileCache.writeJsonFile("getReceivingList", responseString);
						GetReceivingListResponseVo vo=JSON.parseObject(responseString, GetReceivingListResponseVo.class);
						setAddr(vo.receivingList);
					}else{
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Utils.Tlog("getReceivingList onFailure", responseString);
				String data=fileCache.readJsonFile("getReceivingList");
				if(!data.equals("")){
					GetReceivingListResponseVo vo=JSON.parseObject(data, GetReceivingListResponseVo.class);
					setAddr(vo.receivingList);
				}
			}
		});
	}
	
	/**
	 * Every entry flagged isDefault overwrites the three labels, so with several flagged the last
	 * one wins. A null or empty list, or one with no default, leaves the labels unchanged.
	 */
	private void setAddr(List<ReceivingListVo> receivingList){
		if(receivingList!=null&&receivingList.size()>=1){
			for (int i = 0; i < receivingList.size(); i++) {
				if(receivingList.get(i).isDefault){
					ReceivingListVo vo=receivingList.get(i);
					txt_name.setText(vo.consignee);
					txt_phone.setText(vo.phone);
					txt_addr.setText(vo.shippingAddressVo.fullAddress);
				}
			}
		}
	}
	/**
	 * Only non-null arguments go into the request, so each call changes just one field. Network
	 * failure shows an error toast.
	 */
	private void changeAccount(final Activity context, String birthday,
			String headUrl) {
		JsonObject request=new JsonObject();
		if(headUrl!=null)request.addProperty("headUrl", headUrl);
		if(birthday!=null)request.addProperty("birthday", birthday);
		ApiClient.postWithToken(context, "account/changeAccount", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, 
					String responseString) {
				Utils.Tlog("changeAccount", responseString);
				try {
					JSONObject response=new JSONObject(responseString);
					Boolean Status=response.getBoolean("operationStatus");
					String msg=response.getString("msg");
					// Only a false status is reported; success shows no message and does not
					// reload the account.
					if (!Status) {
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
		},DialogFactory.creatRequestDialog(context, "正在提交……"));
	}
	/**
	 * Opens the selector with the camera option and at most one image; the chosen path comes back
	 * to onActivityResult under REQUEST_IMAGE in the "select_result" list.
	 */
	public void onChoose(Activity context) {
		int selectedMode = 0;
		Intent intent = new Intent(context, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大图片选择数量
		intent.putExtra("max_select_count", 1);
		// 设置模式
		intent.putExtra("select_count_mode", selectedMode);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The image branch acts only on RESULT_OK, but the account and address branches reload
		// whatever the result code, so returning by back also refetches.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				mSelectPath = data
						.getStringArrayListExtra("select_result");

				if(mSelectPath != null && mSelectPath.size()>0){
					// The local file is shown as a preview at once, before the upload finishes.
					Utils.loadImageLocal(this,img_edit_icon, new File(mSelectPath.get(0)));
					postPicture(this,mSelectPath.get(0));
				}
			}
		} else if (requestCode == REQUEST_ACOUNT) {
			loadAccountData(this);
		}else if(requestCode==REQUEST_ADDR){
			getReceivingList(this);
		}
	}
	
	/**
	 * Uploads one image as Base64 text with its suffix, in two single-element arrays at matching
	 * positions; pictureType 1 marks it as an avatar. On success the first returned URL is passed
	 * to changeAccount with a null birthday, so one avatar change makes two requests in sequence.
	 */
	private void postPicture(final Activity context,String imgPath) {
		String imgdata=ImageUtil.imgToBase64(context,imgPath , null, null);
		ArrayList<String> pictureDataArr=new ArrayList<String>();
		pictureDataArr.add(imgdata);
		ArrayList<String> pictureSuffixArr=new ArrayList<String>();
		
		pictureSuffixArr.add(ImageUtil.readBitmapSuffix(imgPath));
		com.alibaba.fastjson.JSONObject request=new com.alibaba.fastjson.JSONObject();
		request.put("pictureType", 1);//头像类型
		request.put("pictureDataArr", pictureDataArr);
		request.put("pictureSuffixArr", pictureSuffixArr);
		ApiClient.postWithToken(context, "account/uploadJpg", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Utils.Tlog("uploadJpg", responseString);
				try {
					JSONObject response=new JSONObject(responseString);
					Boolean Status=response.getBoolean("operationStatus");
					String msg=response.getString("msg");
					if(Status){
						// Android's org.json getString coerces the array value to its JSON text,
						// which fastjson then parses into a list of strings.
						String pictureUrl=response.getString("pictureUrlArr");
						ArrayList<String> list= (ArrayList<String>) JSON.parseArray(pictureUrl, String.class);
						if(list!=null&&list.size()>0)changeAccount(context, null, list.get(0));
					}else{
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
		});
	}
}
