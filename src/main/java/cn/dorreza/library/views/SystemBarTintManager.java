package cn.dorreza.library.views;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：窗口为透明状态栏(导航栏)时，在其下方放一块着色的View
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;
	private View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		int flags = activity.getWindow().getAttributes().flags;
		mStatusBarTintView = addTintView(activity, decorViewGroup, "status_bar_height", Gravity.TOP,
				(flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		mNavBarTintView = addTintView(activity, decorViewGroup, "navigation_bar_height", Gravity.BOTTOM,
				(flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
	}

	private static View addTintView(Activity activity, ViewGroup decor, String dimen, int gravity, boolean translucent) {
		Resources res = activity.getResources();
		int id = res.getIdentifier(dimen, "dimen", "android");
		int height = translucent && id > 0 ? res.getDimensionPixelSize(id) : 0;
		View view = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = gravity;
		view.setLayoutParams(params);
		view.setBackgroundColor(0x99000000);
		view.setVisibility(View.GONE);
		decor.addView(view);
		return view;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
