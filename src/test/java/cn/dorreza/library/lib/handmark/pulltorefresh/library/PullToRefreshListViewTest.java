/*
 * Builds a PullToRefreshListView by hand in a bare activity, sizes it to 480 by 800, and sends it
 * synthetic drags. It checks that a short pull does nothing, that a long pull fires the pull-down
 * callback once and shows the refreshing label and progress, and that further pulls while
 * refreshing fire nothing. onRefreshComplete must scroll back and restore the idle label, and with
 * Mode.BOTH an upward drag fires the pull-up callback.
 */
package cn.dorreza.library.lib.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.dorreza.library.R;

/**
 * A plain Application is used, so no application class from the manifest is created for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

	@Test
	public void pullDownCallsTheListenerAndRefreshCompleteResets() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		activity.setContentView(view);
		view.setMode(PullToRefreshBase.Mode.BOTH);
		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		// Measures and lays out the view by hand so it has a real size before any touch event.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		TextView label = (TextView) view.findViewById(R.id.pull_to_refresh_text);

		// A 50 px pull is too short to fire a refresh; the 500 px pull below fires one.
		drag(view, 50, 100);
		assertEquals("[]", calls.toString());

		drag(view, 50, 600);
		assertEquals("[down]", calls.toString());
		assertEquals("正在刷新…", label.getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		// Pulling again while refreshing must not fire the listener a second time.
		drag(view, 50, 600);
		assertEquals("[down]", calls.toString());

		view.onRefreshComplete();
		assertEquals(0, view.getScrollY());
		assertEquals("下拉刷新", label.getText().toString());

		// After the reset, an upward drag fires the pull-up callback, which Mode.BOTH enables.
		drag(view, 600, 50);
		assertEquals("[down, up]", calls.toString());
	}

	/**
	 * Sends a down, five evenly spaced moves 10 ms apart, and an up. From 50 to 600 the moves land
	 * at 160, 270, 380, 490 and 600.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			float y = fromY + (toY - fromY) * i / 5;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
