/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each page is added to the pager when
 * instantiated, removed when destroyed, and the view itself serves as the page key.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 书架的三个页面（收藏、预约、借阅），每页一个已经生成的View。
 */
public class BookshelfAdapter extends PagerAdapter {

	private List<View> views;

	public BookshelfAdapter(Activity context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view as the key, so identity decides.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(views.get(arg1));
		return views.get(arg1);
	}
}
