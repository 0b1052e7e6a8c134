/*
 * Shows the login form, validates the phone and password locally, and posts them to the
 * "system/login" endpoint. onCreate sets a translucent, tinted status bar, binds the views in
 * initRes, wires the three buttons in initEvent, then clears the stored token with setTonken("").
 * onResume refills both fields from shared preferences. On a successful response the token and
 * phone are stored, the saved password is set to empty, and MainActivity replaces this screen. An
 * unsuccessful response shows the server's msg as an error toast.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.RQlogin;
import cn.dorreza.library.views.SystemBarTintManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView txt_title;//标题TextView
	private EditText et_phone; //输入手机号EditText
	private EditText et_passwrod; //输入密码EditText
	private RelativeLayout title_bar_layout;//主界面布局
    private Button login_btn,home_top_right_btn,register_btn;	//登录，注册
	public static final String mPageName = "登陆页面";//界面名称
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FLAG_TRANSLUCENT_STATUS exists only from KITKAT (API 19), so older devices keep an
			// opaque status bar.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_login);
		// Colours both system bars, with the status bar using R.color.ff_line_in.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.ff_line_in);
		// initRes must run before initEvent, because initEvent attaches listeners to the buttons
		// that initRes looks up.
		initRes();
		initEvent();
		//清空token
		FFApp.getInstance().getSharePreference().setTonken("");

	}
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the fields are refilled after returning from RegisterActivity.
		// A successful login stores an empty password, so the password field comes back blank
		// after that.
		String user = FFApp.getInstance().getSharePreference().getPhone();
	    String pw = FFApp.getInstance().getSharePreference().getUserPW();
	    et_phone.setText(user);
	    et_passwrod.setText(pw);
	}
	public void onPause() {
		super.onPause();
	}

	// 初始化控件
	@Override
	protected void initRes() {
		title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
		txt_title = (TextView) findViewById(R.id.txt_title);//设置标题
		home_top_right_btn = (Button) findViewById(R.id.home_top_right_btn);//忘记密码
		et_phone = (EditText) findViewById(R.id.et_phone);//手机号码输入框
		et_passwrod = (EditText) findViewById(R.id.et_passwrod);//密码输入框
		login_btn = (Button) findViewById(R.id.login_btn);//登录
		register_btn = (Button) findViewById(R.id.register_btn);//注册
	}

	// 初始化事件
	@Override
	protected void initEvent() {
		home_top_right_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
	}
	// 响应点击事件
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_top_right_btn://忘记密码--修改密码
			// Forgot-password and register both open RegisterActivity; only the isReSet extra set
			// to true tells the reset flow apart.
			Intent reset = new Intent(this, RegisterActivity.class);
			reset.putExtra("isReSet", true);
			startActivity(reset);
			break;
		case R.id.register_btn://注册
			Intent reg = new Intent(this, RegisterActivity.class);
			startActivity(reg);
			break;
		case R.id.login_btn://登录
			login();
			break;

		default:
			break;
		}
	}
	/**
	 * Checks run in order and stop at the first failure: empty phone, then a phone rejected by
	 * Utils.isTelNo, then empty password. Both inputs are trimmed first, so a field of only spaces
	 * counts as empty.
	 */
	private void login(){
		String mPhone =  et_phone.getText().toString().trim();//取得手机号
		String mPasswd = et_passwrod.getText().toString().trim();//取得密码
		if(mPhone.equals("")){
			Utils.ToastError(this, "请输入手机号码");
			return;
		}else if(!Utils.isTelNo(mPhone)){
			Utils.ToastError(this, "请输入有效的手机号码");
			return;
		}else if(mPasswd.equals("")){
			Utils.ToastError(this, "请输入密码");
			return;
		}else{
			postlogin(this,mPhone,mPasswd);
		}
	}
	/**
	 * 登陆请求
	 * @param context
	 * @param account
	 * @param password
	 */
	 public static void postlogin(final Activity context,final String account,final String password){
		 	// Static, so the callback works only through its arguments: the passed Activity is
		 	// used to toast, to start MainActivity and to finish.
		 	RQlogin request = new RQlogin();
		 	request.account = account;
		 	request.password = password;
	        ApiClient.post(context, "system/login", request, new TextHttpResponseHandler(){
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String responseString) {
	               Utils.Tlog("login", responseString); 
	               try {
					JSONObject response  = new JSONObject(responseString);
					// getBoolean and getString throw JSONException when a key is missing. The
					// catch only prints the trace, so no toast appears in that case.
					final Boolean operationStatus = response.getBoolean("operationStatus");
					final String msg = response.getString("msg");
					if(operationStatus){
						// The token is read only when operationStatus is true.
						String token = response.getString("token");
					    FFApp.getInstance().getSharePreference().setTonken(token);//本地保存当前用户唯一凭证
					    FFApp.getInstance().getSharePreference().setPhone(account);
					    FFApp.getInstance().getSharePreference().setUserPW("");//密码不存本地
                        Intent i_login = new Intent(context, MainActivity.class);//跳转到主界面
                        context.startActivity(i_login);
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // land here again.
                        context.finish();
					}else{
						Utils.ToastError(context, msg);
					}
	               
				} catch (JSONException e) {
					e.printStackTrace();
				}
	               
	            }
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

	            }
	        },DialogFactory.creatRequestDialog(context, "正在提交……"));
	 }

	@Override
	protected String getTag() {
		return mPageName;
	}


}
