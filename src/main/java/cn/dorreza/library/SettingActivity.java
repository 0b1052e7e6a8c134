/*
 * Routes each settings row to its screen or dialog through one click handler. Address list,
 * password change, help and feedback open other activities; about shows the app name and version
 * with an update check; the server row opens a DialogTest; sign-out broadcasts the close action,
 * opens LoginActivity and finishes this screen.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dorreza.library.common.UpdateManager;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.shop.AddrListActivity;
import cn.dorreza.library.views.controls.DialogTest;
import cn.dorreza.library.views.controls.DialogTip;

import cn.udesk.saas.sdk.activity.HelperActivity;

import com.umeng.fb.FeedbackAgent;

/**
 * Settings: delivery addresses, password, help, feedback, about (with the update check), the
 * server address, and signing out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// initRes comes from BaseActivity; this class only adds click listeners in initEvent.
		initRes();
		initEvent();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.layout_my_addr).setOnClickListener(this);
		findViewById(R.id.layout_my_about).setOnClickListener(this);
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.layout_help).setOnClickListener(this);
		findViewById(R.id.layout_conversation).setOnClickListener(this);
		findViewById(R.id.layout_change_pw).setOnClickListener(this);
		findViewById(R.id.layout_setting).setOnClickListener(this);
	}

	@Override
	protected String getTag() {
		return "设置";
	}

	/** Opens the customer-service help of the udesk kit. */
	public static void toHelper(Activity context) {
		// Static, so it needs only an Activity to start from.
		context.startActivity(new Intent(context, HelperActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_my_addr:
			startActivity(new Intent(this, AddrListActivity.class));
			break;
		case R.id.layout_change_pw:
			startActivity(new Intent(this, ChangePWActivity.class));
			break;
		case R.id.layout_help:
			toHelper(this);
			break;
		case R.id.layout_conversation:
			// Opens the Umeng feedback screen through FeedbackAgent.
			new FeedbackAgent(this).startFeedbackActivity();
			break;
		case R.id.layout_my_about:
			DialogTip about = new DialogTip(this, "关于", getString(R.string.app_name) + " 版本 " + Utils.getVersion(this));
			about.setOkText("检查更新");
			about.setcancelText("关闭");
			about.setListenser(new DialogTip.OnChooseDialog() {
				@Override
				public void ChooseResult(Boolean result) {
					// The update check runs only for the OK button, labelled 检查更新; 关闭 passes false
					// and nothing happens here.
					if (result) {
						new UpdateManager().onCheckApp(SettingActivity.this);
					}
				}
			});
			about.show();
			break;
		case R.id.layout_setting:
			new DialogTest(this, "服务器地址", null).show();
			break;
		case R.id.layout_back:
			// MainActivity closes on this broadcast; the login screen clears the token.
			sendBroadcast(new Intent("cn.fffamily.com.MSGCLOSE"));
			startActivity(new Intent(this, LoginActivity.class));
			// finish removes this screen so Back from the login screen does not return to it.
			finish();
			break;
		}
	}
}
