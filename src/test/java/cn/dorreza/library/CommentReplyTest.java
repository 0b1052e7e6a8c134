/*
 * Tests the screen that pairs replies to the user (page 0) with the user's own comments (page 1)
 * in a ViewPager of fragments. Each fragment holds a pull-to-refresh list loaded from the test
 * server. list finds a fragment by the tag "android:switcher:<pager id>:<position>" that the
 * support library's FragmentPagerAdapter gives it. awaitRows expects one adapter item more than
 * the data rows. pullUp sends made-up touch events to ask a list for its next page.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** My comments and the replies to me: two paged lists, a tap opens the comment's thread. */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        // setUp does not sign in. The first test signs in itself, and the second test needs the
        // first loads to run signed out.
        server = Backend.start();
    }

    static CommentReplyActivity open(int page) {
        // The page extra chooses which pager page is shown first. open(1) shows the user's own
        // comments.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(CommentReplyActivity.class, i).setup().get();
    }

    /** The list of the pager's page (0 replies, 1 my comments). */
    static PullToRefreshListView list(CommentReplyActivity a, int page) {
        return (PullToRefreshListView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.query_vPager + ":" + page).getView()
                .findViewById(R.id.pull_refresh_list);
    }

    static void awaitRows(final ListView list, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The count is one adapter item over the data rows, so three replies wait for 4.
                return list.getAdapter().getCount() == rows + 1;
            }
        });
    }

    /** Pulls the list up from its end, as a finger does. */
    static void pullUp(View view) {
        // A drag from y 600 up to y 50, in five moves of 110 px each (490, 380, 270, 160, 50), 10
        // ms apart. The touch is released at y 50, 60 ms after it started.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 600 - 110 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    @Test
    public void repliesAreMarkedReadAndMyCommentOpensItsThread() throws Exception {
        Backend.signIn(server);
        CommentReplyActivity a = open(1);
        assertTrue(((RadioButton) a.findViewById(R.id.buy_todo)).isChecked());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.query_vPager)).getCurrentItem());

        ListView replies = list(a, 0).getRefreshableView();
        // Loading the replies records a read on the server for each of the three, while row 1
        // still shows its unread mark from the loaded data.
        awaitRows(replies, 3);
        assertEquals(View.VISIBLE, replies.getAdapter().getView(1, null, replies).findViewById(R.id.unread).getVisibility());
        assertEquals(3, server.store.table("replyReads").size());

        ListView mine = list(a, 1).getRefreshableView();
        awaitRows(mine, 2);
        // The tapped row's thread opens with type 3 and that row's comment id, 103.
        mine.performItemClick(null, 1, 0);
        Intent thread = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(3, thread.getIntExtra("type", 0));
        assertEquals("103", thread.getStringExtra("commentId"));
    }

    @Test
    public void pullUpBeforeAnyListAndAtTheEnd() throws Exception {
        // not signed in: the first loads are refused, so no list has come before the pull-up
        CommentReplyActivity a = open(1);
        // Page 1's view is taken before signing in, and this same object receives the later pulls.
        final PullToRefreshListView view = list(a, 1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Two toasts mark the two refused first loads, one for each page.
                return ShadowToast.shownToastCount() == 2;
            }
        });
        Backend.signIn(server);
        // After signing in, a pull on a list that never loaded still brings in its first three
        // rows.
        pullUp(list(a, 0));
        awaitRows(list(a, 0).getRefreshableView(), 3);
        pullUp(view);
        awaitRows(view.getRefreshableView(), 2);
        // past the last page nothing more comes
        pullUp(view);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // A scrollY back at 0 means the pull has finished and the list has settled. The
                // count then stays at 3, the same two rows plus the extra item.
                return view.getScrollY() == 0;
            }
        });
        assertEquals(3, view.getRefreshableView().getAdapter().getCount());
    }
}
