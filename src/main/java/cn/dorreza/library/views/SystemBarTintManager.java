/*
 * Adds a tint view for the status bar at the top of the decor view and one for the navigation bar
 * at the bottom, both hidden until enabled. Each starts at a height chosen once from the window
 * flags. On newer systems an insets listener then resizes both views on each inset pass. The
 * public setters only change visibility and the status view's background.
 */
package cn.dorreza.library.views;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：窗口为透明状态栏(导航栏)时，在其下方放一块着色的View。
 * 色块的高度取窗口实际收到的状态栏(导航栏)inset，窗口没有该栏时为0；API 20以下没有inset，取系统的栏高。
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;
	private View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		int flags = activity.getWindow().getAttributes().flags;
		// The flags are read once, when the manager is built; setting them later does not change
		// which views get a height.
		final boolean status = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		final boolean nav = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
		mStatusBarTintView = addTintView(activity, decorViewGroup, "status_bar_height", Gravity.TOP, status);
		mNavBarTintView = addTintView(activity, decorViewGroup, "navigation_bar_height", Gravity.BOTTOM, nav);
		// This listener replaces any earlier one on the decor view. Passing the insets on to the
		// decor's own onApplyWindowInsets keeps the default handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			decorViewGroup.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View decor, WindowInsets insets) {
					setHeight(mStatusBarTintView, status ? insets.getSystemWindowInsetTop() : 0);
					setHeight(mNavBarTintView, nav ? insets.getSystemWindowInsetBottom() : 0);
					return decor.onApplyWindowInsets(insets);
				}
			});
		}
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A relayout is requested only on a real change, since insets can be applied again with
		// the same values.
		if (params.height != height) {
			params.height = height;
			view.requestLayout();
		}
	}

	private static View addTintView(Activity activity, ViewGroup decor, String dimen, int gravity, boolean translucent) {
		Resources res = activity.getResources();
		// getIdentifier returns 0 when the dimen is missing, which gives a height of 0.
		int id = res.getIdentifier(dimen, "dimen", "android");
		int height = translucent && id > 0 ? res.getDimensionPixelSize(id) : 0;
		View view = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = gravity;
		view.setLayoutParams(params);
		view.setBackgroundColor(0x99000000);
		view.setVisibility(View.GONE);
		// The decor view is a FrameLayout, so the gravity in these params pins the view to the top
		// or bottom edge.
		decor.addView(view);
		return view;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Replaces the status view's background set at creation; the navigation bar view keeps its
	 * own.
	 */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
