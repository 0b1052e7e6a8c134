/*
 * Runs a payment page inside a WebView. onCreate tints the status bar, binds views and listeners,
 * and then loads the payUrl extra with a flag parameter appended. When the extra is missing or
 * empty, it instead requests a URL from pay/depositPayApplication and loads that. Link navigation
 * stays inside the WebView until a URL containing the callback path appears, which finishes the
 * activity and hands control back to a caller that started it for a result. The back key, the
 * title-bar back button and the end button lead to an exit confirmation. Both back routes step
 * back through the web history first when possible.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.common.WebInterface;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.views.SystemBarTintManager;
import cn.dorreza.library.views.controls.DialogTip;

import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWebActivity extends BaseActivity implements View.OnClickListener{

	private TextView txt_title;
	private ImageButton btn_back;
	/**
	 * Declared in this class and bound in initRes, which does not call super.initRes.
	 */
	private Button right_btn;
	private WebView pay_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat onward, so it is added only on those
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_webpay);
		
		// Colours the status bar with ff_orange over the translucent bar set above.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.ff_orange);
		initRes();
		initEvent();
		String url = getIntent().getStringExtra("payUrl"); 	
		if(url==null||url.equals(""))
		{
			postpay(this);
		}else
		{
			// The flag is appended with "&", so the URL is expected to carry a query string
			// already.
			url += "&isSupportWechatPay=1";
			pay_web.loadUrl(url);
		}
	}

 

	@Override
	protected void initRes() { 
		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		right_btn = (Button) findViewById(R.id.right_btn); 
		pay_web = (WebView) findViewById(R.id.pay_web);
		txt_title.setText("支付");
		right_btn.setText("结束支付");
		
		// JavaScript must run for the page's scripts to work and to call WebInterface, which is
		// exposed below.
		pay_web.getSettings().setJavaScriptEnabled(true);  
		pay_web.getSettings().setSupportZoom(true); 
		pay_web.getSettings().setBuiltInZoomControls(true);  
        pay_web.getSettings().setUseWideViewPort(true);
        pay_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  
        pay_web.getSettings().setLoadWithOverviewMode(true);  
  
        // Pages reach WebInterface in JavaScript under the object name FFAndroid.
        pay_web.addJavascriptInterface(new WebInterface(this), "FFAndroid");
        pay_web.setWebViewClient(new WebViewClient() { 
        	 
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.i("fflibrary", " shouldOverrideUrlLoading------------ "+url);
            	
                if ( url.contains("mobile/callback.action") ) {
                	PayWebActivity.this.finish();
                } else {
                	view.loadUrl(url);
                }
                return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	Log.i("fflibrary", "onPageStarted ------------ "+url);
            	super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
                // Any certificate error cancels the load, with no prompt to the user.
                handler.cancel();  
            }  

        });
        
        // This listener consumes the back key only while the WebView has history. Otherwise it
        // returns false, and the key reaches onKeyDown, which shows the exit dialog.
        pay_web.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && pay_web.canGoBack()) {  
						pay_web.goBack();   //后退    
					   return true;  
					}  
				}
				return false;
			}
		});
        
   	 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key always goes to the exit dialog here and is consumed, so the activity
            // never closes without confirmation.
            if (keyCode == KeyEvent.KEYCODE_BACK) { 
            	back();
            	return true;
            }    
            return super.onKeyDown(keyCode, event);
    }
	/**
	 * Finishes only on confirmation; cancelling leaves the payment page open.
	 */
	private void back(){
		DialogTip dlg = new DialogTip(this,"退出","您确定退出支付吗？");
		dlg.setListenser(new DialogTip.OnChooseDialog() {
			@Override
			public void ChooseResult(Boolean result) {
				if(result) {
 					finish();
				}
			}
		});
		dlg.show();
	}
	@Override
	protected String getTag() {
		return null;
	}
	@Override
	protected void initEvent() {
 		right_btn.setOnClickListener(this);
 		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The title-bar back button steps through the web history before asking to exit.
			if (pay_web.canGoBack()) {   
			    pay_web.goBack();   //后退    
			}else {
				
				back();				
			}
			break;
		case R.id.right_btn:
			back();
			break;
		default:
			break;
		}

	}
	/**
	 * Fetches a payment URL when none was passed in. It appends the same flag and loads the URL in
	 * this WebView. A malformed reply shows the generic error toast.
	 */
	private void postpay(final Activity context) {

		JsonObject request = new JsonObject(); 
 
		ApiClient.postWithToken(context, "pay/depositPayApplication", request, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Utils.Tlog("depositPayApplication", arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					Boolean operationStatus = obj.getBoolean("operationStatus");
					String msg = obj.getString("msg");
					if (operationStatus) {
						String url = obj.getString("requestUrl");
		    			url += "&isSupportWechatPay=1";

						pay_web.loadUrl(url);
					} else {
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.ToastError(context);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Utils.ToastError(context,"网络不通，请检查网络");

			}
 
		},  DialogFactory.creatRequestDialog(this, "正在提交请求"));

	}
}
