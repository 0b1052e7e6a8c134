package cn.dorreza.library.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Utils {

	public static void Tlog(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void ToastError(Context context, String msg) {
		showToast(context, msg, R.color.font_color_red);
	}

	public static void ToastError(Context context) {
		ToastError(context, "网络异常，请稍后重试");
	}

	public static void ToastSuccess(Context context, String msg) {
		showToast(context, msg, R.color.font_color_green);
	}

	private static void showToast(Context context, String msg, int colorId) {
		View view = LayoutInflater.from(context).inflate(R.layout.ff_toast, null);
		view.findViewById(R.id.toast_txt_layout).setBackgroundColor(context.getResources().getColor(colorId));
		((TextView) view.findViewById(R.id.toast_txt_title)).setText(msg);
		Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 统计事件 */
	public static void countEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static int dip2pix(Context context, float dip) {
		return (int) (dip * getScreenDensity(context) + 0.5f);
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 金额以分为单位，显示为元 */
	public static String formatMoney(int fen) {
		return String.format("%.2f", fen / 100.0);
	}

	/** 服务器当前时间：手机时间加上保存的与服务器时间的差值 */
	public static long getCurrentTime() {
		return System.currentTimeMillis() + FFApp.getInstance().getSharePreference().getTime();
	}

	public static String getFormatDateStr(Long time) {
		return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String getFormatTimeStr(Long time) {
		return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** 设备唯一标识 */
	public static String getIdentity(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 手机号码 */
	public static boolean isTelNo(String no) {
		return Pattern.matches("^1[3-9]\\d{9}$", no);
	}

	/** 固定电话 */
	public static boolean isPhoneNO(String no) {
		return Pattern.matches("^0\\d{2,3}-?\\d{7,8}$", no);
	}

	/** Glide keeps its request under its own key: callers use the view's tag themselves (TopicManager). */
	public static void loadImage(Context context, final ImageView view, String url) {
		Glide.with(context).load(url).into(new GlideDrawableImageViewTarget(view) {
			@Override
			public void setRequest(Request request) {
				view.setTag(R.id.image, request);
			}

			@Override
			public Request getRequest() {
				return (Request) view.getTag(R.id.image);
			}
		});
	}

	public static void loadImageLocal(Context context, ImageView view, String path) {
		Glide.with(context).load(path).into(view);
	}

	public static void loadImageLocal(Context context, ImageView view, File file) {
		Glide.with(context).load(file).into(view);
	}

	public static void setWebView(Context context, WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient());
	}

	/** 屏幕亮度 0-255 */
	public static void setWindowBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness / 255.0f;
		activity.getWindow().setAttributes(lp);
	}
}
