/*
 * Lets the user change their password. The button passes both trimmed fields to changePassword,
 * which rejects empty values with a toast. Otherwise it posts the old and new passwords to
 * system/changePassword with the token, behind a progress dialog. On success the stored password
 * in shared preferences is cleared and the screen closes. A refusal shows the server message, and
 * an unparsable reply shows a generic error.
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

public class ChangePWActivity extends BaseActivity implements View.OnClickListener {

	private EditText change_pw_et;
	private EditText change_new_pw;
	private Button change_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepw);
		// initRes must run before initEvent, which attaches the listener to the button it finds;
		// both first call the BaseActivity versions.
		initRes();
		initEvent();
	}

	@Override
	protected void initRes() {
		super.initRes();
		change_pw_et = (EditText) findViewById(R.id.change_pw_et);
		change_new_pw = (EditText) findViewById(R.id.change_new_pw);
		change_btn = (Button) findViewById(R.id.change_btn);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		change_btn.setOnClickListener(this);
	}

	protected String getTag() {
		return "修改密码";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_btn:
			// The values are trimmed, so input of only spaces counts as empty.
			changePassword(ChangePWActivity.this, change_pw_et.getText()
					.toString().trim(), change_new_pw.getText()
					.toString().trim());
			break;

		}
	}

	public void changePassword(final Activity context, final String oldpw, final String newpw) {
		// The old password is checked before the new one, so only one toast appears when both are
		// empty.
		if (oldpw.equals("")) {
			Utils.ToastError(ChangePWActivity.this, "请输入原密码");
		} else if (newpw.equals("")) {
			Utils.ToastError(ChangePWActivity.this, "请输入新密码");
		} else {
			JsonObject request = new JsonObject();
			request.addProperty("oldPassword", oldpw);
			request.addProperty("password", newpw);
			ApiClient.postWithToken(context, "system/changePassword", request,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								JSONObject response = new JSONObject(
										responseString);
								Boolean operationStatus = response
										.getBoolean("operationStatus");
								String msg = response.getString("msg");
								if (operationStatus) {
									// Clears the saved password so the stored copy no longer holds
									// the old value.
									FFApp.getInstance().getSharePreference().setUserPW("");
									Utils.ToastSuccess(context, "修改成功");
									ChangePWActivity.this.finish();
								} else {
									Utils.ToastError(context, msg);
								}
							} catch (JSONException e) {
								Utils.ToastError(context);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					}, DialogFactory.creatRequestDialog(context, "正在修改……"));
		}
	}
}
