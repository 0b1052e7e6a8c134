/*
 * Supplies a ScrollView as the refreshable view of PullToRefreshBase and passes every scroll
 * change of that view on to one optional listener. Two checks report whether the scroll view sits
 * at its top or has reached its bottom. They use the scroll offset and the height of the view's
 * first child.
 */
package cn.dorreza.library.lib.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.dorreza.library.R;

/** Pull-to-refresh around a ScrollView, reporting the scroll view's scrolls to a listener. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public static interface ScrollViewListener {
		void onScrollChanged(PullToRefreshScrollView pullToRefreshScrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * Set through setScrollViewListener, and a new call replaces the previous listener. While it
	 * is null, scrolls are not reported.
	 */
	private ScrollViewListener mScrollViewListener;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int x, int y, int oldx, int oldy) {
				// Calling the superclass first lets ScrollView finish its own handling before the
				// listener sees the new position. The listener receives the outer
				// PullToRefreshScrollView, not the inner ScrollView.
				super.onScrollChanged(x, y, oldx, oldy);
				if (mScrollViewListener != null) {
					mScrollViewListener.onScrollChanged(PullToRefreshScrollView.this, x, y, oldx, oldy);
				}
			}
		};
		// A fixed id lets the framework save and restore this view's state with the window.
		sv.setId(R.id.scrollview);
		return sv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		// With no content there is nothing to scroll, so the bottom counts as reached.
		if (child == null) {
			return true;
		}
		// The bottom is reached once the offset covers the part of the child below the visible
		// area. A 1500 px child in an 800 px view is ready from scrollY 700. A child shorter than
		// the view gives a negative limit, so it is always ready.
		return sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}
}
