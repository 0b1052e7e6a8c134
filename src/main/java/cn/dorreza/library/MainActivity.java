/*
 * Hosts three fragments declared in the layout and switches between them from a bottom RadioGroup
 * by hiding all of them and showing one on each check change. onCreate binds views, selects the
 * starting tab, fetches server time and registers a receiver that finishes the activity on a close
 * broadcast. It also posts logs, starts push login, checks for forced updates and fetches a config
 * that shows or hides two tabs. Each resume requests the unread message and reply counts. They are
 * stored in shared preferences, and setTip then refreshes the user-center fragment and the notice
 * dot.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.UpdateManager;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.common.myexception.UpdateExceptionManager;
import cn.dorreza.library.common.push.PushManager;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.ConfigData;
import cn.dorreza.library.views.Channel_Me;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	/**
	 * Index 0 is home, 1 is news and 2 is user center. The last one is cast to Channel_Me in
	 * setTip and onActivityResult.
	 */
	private Fragment[] mFragments;
	private RadioGroup bottomRg;
	private ImageView notice_tip;
	private RelativeLayout bottom_layout;
	private FragmentTransaction fragmentTransaction;

	/**
	 * Holds the bottomRg child index of the tab last shown, not an mFragments index: the
	 * user-center tab sets 3 while its fragment is mFragments[2]. It stays -1 until a tab is
	 * checked.
	 */
	public int fragment = -1;
	private Context mContext;
	/**
	 * Time of the last Back press that showed the exit hint; onKeyDown compares against it with a
	 * 4000 ms window.
	 */
	long lastBackTime = 0;
	// 接收关闭程序广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the close action registered in onCreate finishes this activity.
			finish();
		}
	};
	FFApp application;
	RadioButton rb_news, rb_user_center,rb_web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		application = (FFApp) getApplication();
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.fffamily.com.MSGCLOSE");
		// Pairs with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, filter);
		new UpdateExceptionManager(this).postLog();
		new PushManager().loginInLinkJpush(this);
		// 强制更新
		UpdateManager updateManager = new UpdateManager();
		updateManager.onForceUpdate(this);
		//获取配置
		getConfig(this);
	}

	/**
	 * Overlays a full-screen guide layer on the FrameLayout parent of my_content_view and places
	 * guideImgID at v's on-screen position plus dp offsets. Tag 30302 marks the overlay, so a
	 * second call while it is shown returns early. Tapping the overlay removes it and then calls
	 * listener, if one was given. Nothing is added when my_content_view is missing or its parent
	 * is not a FrameLayout.
	 */
	public void ShowGuideImage(final Activity context, final View v,
			final int offsetX, final int offsetY, final int guideImgID,
			final View.OnClickListener listener) {
		View view = context.getWindow().getDecorView()
				.findViewById(R.id.my_content_view);
		if (view != null) {
			ViewParent viewParent = view.getParent();
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				// 引导图已显示时不再添加
				if (frameLayout.findViewWithTag(30302) != null)
					return;
				final FrameLayout guideImage = new FrameLayout(context);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(params);
				guideImage.setTag(30302);
				guideImage.setBackgroundColor(context.getResources().getColor(R.color.ff_font_deep_gray));
				guideImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						if (listener != null)
							listener.onClick(v);
					}
				});

				final ImageView image = new ImageView(context);
				final FrameLayout.LayoutParams imgparams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				v.measure(w, h);

				// Offsets are scaled by screen density, e.g. offsetX 20 at density 2.0 gives 40
				// px; the int cast truncates fractions.
				final int ox = (int) (offsetX * Utils.getScreenDensity(context));
				final int oy = (int) (offsetY * Utils.getScreenDensity(context));

				ViewTreeObserver vto = v.getViewTreeObserver();
				// The position is read after a layout pass, when v has a screen location. The
				// listener removes itself after the first pass so the overlay is added only once.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						int location[] = new int[2];
						v.getLocationOnScreen(location);
						int x = location[0] + ox;
						int y = location[1] + oy;
						imgparams.topMargin = y;
						imgparams.leftMargin = x;

						image.setScaleType(ImageView.ScaleType.FIT_XY);
						Log.v("bookinfo", x + "  :" + y + "  ");
						image.setLayoutParams(imgparams);
						image.setImageResource(guideImgID);
						guideImage.addView(image);
						frameLayout.addView(guideImage);

						v.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);

					}

				});
			}

		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void getMessage(String msg) {
          setTip();
	}

	private void initParam() {
	}

	/**
	 * The order matters: initEvent registers the tab listener before initLoad checks a tab, so
	 * that first check shows a fragment.
	 */
	private void init() {
		initRes();
		initEvent();
		initLoad();
		loadSystemTime(this);
		Utils.countEvent(this, "login");
	}

	@Override
	protected void initRes() {
		final View mRoot = findViewById(R.id.my_content_view);
		// 软键盘弹出时隐藏底部栏
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// A root-to-content height gap under 300 px is treated as the keyboard
						// being hidden. For example, 1920 - 1800 = 120 shows the bar, while 1920 -
						// 1100 = 820 hides it. bottom_layout is assigned below, before any layout
						// pass calls this.
						if (mRoot.getRootView().getHeight() - mRoot.getHeight() < 300)
							bottom_layout.setVisibility(View.VISIBLE);
						else
							bottom_layout.setVisibility(View.GONE);

					}
				});
		bottomRg = (RadioGroup) findViewById(R.id.bottomRg);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		notice_tip = (ImageView) findViewById(R.id.main_notice_tip);
		notice_tip.setVisibility(View.GONE);
		mFragments = new Fragment[3];
		fragmentManager = getSupportFragmentManager();
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_home);
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_news);
		mFragments[2] = fragmentManager
				.findFragmentById(R.id.fragement_user_center);

		// This transaction is never committed. The listener builds its own, so initial visibility
		// comes from the first check in initLoad.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
		rb_user_center = (RadioButton) findViewById(R.id.rb_user_center);
		rb_web = (RadioButton) findViewById(R.id.rb_web);
		rb_news = (RadioButton) findViewById(R.id.rb_news);
		

	}

	@Override
	protected void initEvent() {
		bottomRg.setOnCheckedChangeListener(tab_btn_Checked);
	}

	private void initLoad() {

		// page is a bottomRg child index: values at or beyond the child count fall back to 0, and
		// 2 becomes 3. For example, page 2 checks the child at index 3.
		int page = getIntent().getIntExtra("page", 0);
		if (page >= bottomRg.getChildCount()) {
			page = 0;
		}
		if (page == 2) {
			page = 3;
		}

		((RadioButton) bottomRg.getChildAt(page)).setChecked(true);

		getIntent().getIntExtra("subpage", 0);
	}

	private RadioGroup.OnCheckedChangeListener tab_btn_Checked = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {

			// Every change starts a fresh transaction hiding all three fragments, so each
			// committing case leaves only its own fragment visible.
			fragmentTransaction = fragmentManager.beginTransaction()
					.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
			switch (checkedId) {
			case R.id.rb_home:
				fragmentTransaction.show(mFragments[0]).commit();
				fragment = 0;
				break;
			case R.id.rb_news:
				fragmentTransaction.show(mFragments[1]).commit();
				fragment = 1;
				break;
			case R.id.rb_web:
				// The web tab shows no fragment. It re-checks the previously shown tab by child
				// index, which fires this listener again and restores that fragment, and then
				// requests the mall URL.
				RadioButton rb = (RadioButton) bottomRg.getChildAt(fragment);
				rb.setChecked(true);
				toFanXunMall(MainActivity.this);
				break;
			case R.id.rb_user_center:
				fragmentTransaction.show(mFragments[2]).commit();
				fragment = 3;
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Unread counts are refreshed on every resume; MobclickAgent gets the matching resume and
		// pause calls.
		getMsg();
		MobclickAgent.onResume(this);
	}
	private void getMsg()
	{
		getNewMessageNo(this);
		getNewReplyDynamicNo(this);
	} 
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setTip() {
		// The dot is hidden only when both stored counts are zero; e.g. 0 replies and 2 notices
		// shows it. Channel_Me.setMessage runs first either way.
		int rno = FFApp.getInstance().getSharePreference().getREPLYNo();
		int no = FFApp.getInstance().getSharePreference().getNoticeNo();
		Channel_Me user_Center = (Channel_Me) mFragments[2];
		user_Center.setMessage();
		 if(rno ==0  && no ==0 )
		 {
			 notice_tip.setVisibility(View.GONE);
		 }else{
			 notice_tip.setVisibility(View.VISIBLE);
		 }
	}
    /**
	 * 获取回复动态Number
	 * @param context
	 */
	private void getNewReplyDynamicNo(final Activity context) {
		JsonObject request = new JsonObject();
		ApiClient.getWithToken(context, "account/getNewReplyDynamicNo", request,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("getNewReplyDynamicNo", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							final Boolean operationStatus = response
									.getBoolean("operationStatus");
							final String msg = response.getString("msg");
							// replyDynamicNo is stored and setTip runs only when operationStatus
							// is true. JSON errors and request failures leave the previous count.
							if (operationStatus) {
								final int msgNo = response.getInt("replyDynamicNo");
								FFApp.getInstance().getSharePreference()
										.setREPLYNo(msgNo);
								setTip();
							} 
						} catch (JSONException e) {

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}
	/**
	 * 获取消息Number
	 * @param context
	 */
	private void getNewMessageNo(final Activity context) {
		JsonObject request = new JsonObject();
		ApiClient.getWithToken(context, "account/getNewMessageNo", request,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("getNewMessageNo", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							final Boolean operationStatus = response
									.getBoolean("operationStatus");
							final String msg = response.getString("msg");
							// msgNo is stored and setTip runs only on a true operationStatus;
							// otherwise the stored notice count is left unchanged.
							if (operationStatus) {
								final int msgNo = response.getInt("msgNo");
								FFApp.getInstance().getSharePreference()
										.setNoticeNo(msgNo);
								setTip();
							} 
						} catch (JSONException e) {

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}
	// 读取后台时间，保存与手机时间的差值。
	private void loadSystemTime(final Activity context) {
		JsonObject request = new JsonObject();
		ApiClient.getWithToken(context, "system/getSystemTime", request,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("getSystemTime", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							final Boolean operationStatus = response
									.getBoolean("operationStatus");
							final String msg = response.getString("msg");
							if (operationStatus) {
								// Stores server time minus device time. For example, a server time
								// of 1,000,500 and a device time of 1,000,000 store 500 ms, and
								// adding that to the device clock gives the server's time.
								final long systemTime = response.getLong("systemTime");
								FFApp.getInstance().getSharePreference()
										.setTime(systemTime - System.currentTimeMillis());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Channel_Me user_Center = (Channel_Me) mFragments[2];
		// Results are passed on to the user-center fragment.
		user_Center.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			long thistime = System.currentTimeMillis();
			// The first press, or any press more than 4000 ms after the last hint, shows the hint
			// and returns false without calling super, so the activity stays. For example, presses
			// at 10,000 and 13,000 ms reach super.onKeyDown, while presses at 10,000 and 15,000
			// show the hint twice.
			if (thistime - lastBackTime > 4000) {
				Utils.ToastSuccess(this, "再按一次退出程序");
				lastBackTime = thistime;
				return false;

			} else {
				super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected String getTag() {
		return null;
	}

	/**
	 * Fetches configData. The rb_web and rb_news tabs are visible only when fanXueMall or faXian
	 * equals 1, respectively, and any other value hides them. A null parse result leaves both
	 * unchanged.
	 */
	@SuppressWarnings("unused")
	private void getConfig(final Activity context) {
		JsonObject request = new JsonObject();
		ApiClient.getWithToken(context, "system/getConfig", request,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("getConfig", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							final Boolean operationStatus = response
									.getBoolean("operationStatus");
							final String msg = response.getString("msg");
							if (operationStatus) {
								// 根据配置显示或隐藏商城与发现入口
								ConfigData vo = JSON.parseObject(response.getString("configData"), ConfigData.class);
								if(vo != null){
									if(vo.fanXueMall==1)
										rb_web.setVisibility(View.VISIBLE);
									else
										rb_web.setVisibility(View.GONE);
									
									if(vo.faXian==1)
										rb_news.setVisibility(View.VISIBLE);
									else
										rb_news.setVisibility(View.GONE);
									
								}
								

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	
	/**
	 * Posts with the token under a loading dialog. Only on a true operationStatus is
	 * WebShoppingActivity opened, with the returned url as its url extra.
	 */
	private void toFanXunMall(final Activity context) {

		JsonObject request = new JsonObject();
		ApiClient.postWithToken(context, "biz/toFanXunMall", request,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("toFanXunMall", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							final Boolean operationStatus = response
									.getBoolean("operationStatus");
							final String msg = response.getString("msg");
							if (operationStatus) {
								String url = response.getString("url");
								Intent i = new Intent(context,WebShoppingActivity.class);
								i.putExtra("url", url);
								startActivity(i);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				}, DialogFactory.creatRequestDialog(context, "正在加载……"));
	}

}
