package cn.dorreza.library;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dorreza.library.views.SystemBarTintManager;

/**
 * 网页：显示 url 给出的页面
 */
public class WebActivity extends BaseActivity {

	protected WebView pay_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_webshopping);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.ff_orange);
		initRes();
		initEvent();
		pay_web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initRes() {
		super.initRes();
		pay_web = (WebView) findViewById(R.id.pay_web);
		pay_web.getSettings().setJavaScriptEnabled(true);
		pay_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		pay_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				txt_title.setText(title);
			}
		});
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 网页能后退时后退，否则关闭
	 */
	private void back() {
		if (pay_web.canGoBack()) {
			pay_web.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected String getTag() {
		return "网页";
	}
}
