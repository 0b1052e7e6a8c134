package cn.dorreza.library.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.dorreza.library.R;

/**
 * 首次使用的引导图：记录每个key是否已引导
 */
public class GuideHelper {

	private static final String FILE = "guide";

	public static boolean activityIsGuided(Context context, String key) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void setIsGuided(Context context, String key) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
	}

	/**
	 * 未引导过时在my_content_view上盖一层引导图，点击后移除并记为已引导
	 */
	public static void OnGuideImageShow(final Activity activity, int resId, final String key) {
		if (activityIsGuided(activity, key)) {
			return;
		}
		View rootView = activity.getWindow().getDecorView().findViewById(R.id.my_content_view);
		if (rootView == null) {
			return;
		}
		ViewParent parent = rootView.getParent();
		if (parent instanceof FrameLayout) {
			final FrameLayout contentView = (FrameLayout) parent;
			final ImageView maskImageView = new ImageView(activity);
			maskImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			maskImageView.setImageResource(resId);
			maskImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contentView.removeView(maskImageView);
					setIsGuided(activity.getApplicationContext(), key);
				}
			});
			contentView.addView(maskImageView);
		}
	}
}
