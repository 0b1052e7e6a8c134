/*
 * Serves both sign-up and password reset, switched by the isReSet extra, which picks the button
 * text, tag, verification-code type and submit endpoint. Every button first requires a non-empty
 * phone number that Utils.isTelNo accepts. The code button requests a verification code; the
 * submit button checks code, password and confirmation, posts them, and on success hands the phone
 * and password to LoginActivity.postlogin.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;

import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面；extra isReSet为true时为找回密码。成功后以新密码登录
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText reg_phone_et, reg_check_et, reg_pw_et, reg_repw_et;
	private Button reg_check_code_btn, reg_btn;
	private boolean isReSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initRes, which uses it for the submit button text.
		isReSet = getIntent().getBooleanExtra("isReSet", false);
		setContentView(R.layout.activity_register);
		initRes();
		initEvent();
	}

	@Override
	protected void initRes() {
		super.initRes();
		reg_phone_et = (EditText) findViewById(R.id.reg_phone_et);
		reg_check_et = (EditText) findViewById(R.id.reg_check_et);
		reg_check_code_btn = (Button) findViewById(R.id.reg_check_code_btn);
		reg_pw_et = (EditText) findViewById(R.id.reg_pw_et);
		reg_repw_et = (EditText) findViewById(R.id.reg_repw_et);
		reg_btn = (Button) findViewById(R.id.reg_btn);
		reg_btn.setText(isReSet ? "重置密码" : "注册");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		reg_check_code_btn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
	}

	@Override
	protected String getTag() {
		return isReSet ? "找回密码" : "注册";
	}

	@Override
	public void onClick(View v) {
		// The phone check runs before the switch, so neither button does anything with an empty or
		// rejected number.
		String phone = reg_phone_et.getText().toString().trim();
		if (phone.equals("")) {
			Utils.ToastError(this, "请输入手机号码");
			return;
		} else if (!Utils.isTelNo(phone)) {
			Utils.ToastError(this, "请输入有效的手机号码");
			return;
		}
		switch (v.getId()) {
		case R.id.reg_check_code_btn:
			getCheckCode(this, phone);
			break;
		case R.id.reg_btn:
			String code = reg_check_et.getText().toString().trim();
			// The password and its confirmation are both compared after trimming, e.g. abc and abc
			// followed by a space count as the same.
			String pw = reg_pw_et.getText().toString().trim();
			if (code.equals("")) {
				Utils.ToastError(this, "请输入验证码");
			} else if (pw.equals("")) {
				Utils.ToastError(this, "请输入密码");
			} else if (!pw.equals(reg_repw_et.getText().toString().trim())) {
				Utils.ToastError(this, "两次输入的密码不一致");
			} else {
				register(this, phone, code, pw);
			}
			break;
		}
	}

	/** 获取验证码：type 1注册，2找回密码 */
	private void getCheckCode(final Activity context, String phone) {
		JsonObject request = new JsonObject();
		request.addProperty("phone", phone);
		request.addProperty("type", isReSet ? 2 : 1);
		// Both requests here go through ApiClient.post, not the token variants the other screens
		// use.
		ApiClient.post(context, "system/getCheckCode", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog("getCheckCode", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					String msg = response.getString("msg");
					// The server's msg is shown either way: as success when operationStatus is
					// true, as an error otherwise.
					if (response.getBoolean("operationStatus")) {
						Utils.ToastSuccess(context, msg);
					} else {
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.ToastError(context);
			}
		}, DialogFactory.creatRequestDialog(context, "正在获取……"));
	}

	private void register(final Activity context, final String phone, String code, final String pw) {
		JsonObject request = new JsonObject();
		request.addProperty("phone", phone);
		request.addProperty("checkCode", code);
		request.addProperty("password", pw);
		// Reset mode posts to system/resetPassword, sign-up to system/register, with the same
		// phone, checkCode and password fields.
		ApiClient.post(context, isReSet ? "system/resetPassword" : "system/register", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog("register", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					if (response.getBoolean("operationStatus")) {
						// The password passed on is the trimmed one, so login uses exactly what
						// was sent to the server.
						LoginActivity.postlogin(context, phone, pw);
					} else {
						Utils.ToastError(context, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A malformed response is only printed; no toast appears and the user stays on
					// this screen.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.ToastError(context);
			}
		}, DialogFactory.creatRequestDialog(context, "正在提交……"));
	}
}
