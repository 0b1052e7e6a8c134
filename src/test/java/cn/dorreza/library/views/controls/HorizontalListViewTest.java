/*
 * Drives a horizontal list view through one measure and layout pass with ten fixed-width items. It
 * then checks where the children land, how far the strip scrolls to show the selected item, and
 * which position a tap reports to the item click listener. The selection is set before measuring,
 * so the scroll offset comes from the layout pass itself.
 */
package cn.dorreza.library.views.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizontalListViewTest {

    @Test
    public void laysItemsOutSideBySideAndReportsATap() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(activity, null);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 10;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(activity);
                // Each item is 100 pixels wide and fills the height, so ten items make a
                // 1000-pixel strip inside a 480-pixel view.
                v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                v.setText("" + position);
                return v;
            }
        });
        // A one-element array lets the anonymous listener write a result the test can read, and -1
        // stands until a click arrives.
        final int[] clicked = { -1 };
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        list.setSelection(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 60);

        // All ten children are expected here, not only the ones that fit inside the 480 pixels.
        assertEquals(10, list.getChildCount());
        // The fourth child starts after three 100-pixel items, at 3 × 100 = 300.
        assertEquals(300, list.getChildAt(3).getLeft());
        assertEquals(60, list.getChildAt(3).getHeight());
        // the last item is selected, so the strip is scrolled to its end: 1000 - 480
        assertEquals(520, list.getScrollX());

        long t = SystemClock.uptimeMillis();
        // The tap at x 150 is in view coordinates. With the 520 scroll it falls on content x 670,
        // and 670 / 100 gives item 6.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 30, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 30, 0));
        assertEquals(6, clicked[0]);
    }
}
