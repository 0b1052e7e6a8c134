/*
 * Checks NoticeActivity in two modes, chosen by the stored notice count. With a count, only new
 * messages are listed, refresh is disabled and the count is reset to zero; with no count, all
 * messages load page by page through pull-up. Tapping a message starts the screen named by its
 * msgAction and, for a new message, confirms it on the server. Row counts are awaited as the
 * adapter count minus one.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** System messages: the new ones when the badge counts any, else all, paged; a tap confirms and opens. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    static void awaitRows(final ListView list, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count includes one extra position besides the messages, so 2
                // messages give a count of 3.
                return list.getAdapter().getCount() == rows + 1;
            }
        });
    }

    static void toEnd(ListView list) {
        // Selecting the last position scrolls the list to its end, and idling the main looper lets
        // the scroll settle before a pull-up.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badgeShowsOnlyTheNewOnesAndClearsTheCounters() throws Exception {
        // A count of 2 selects the new-messages mode and the title "新消息".
        FFApp.getInstance().getSharePreference().setNoticeNo(2);
        NoticeActivity a = Robolectric.setupActivity(NoticeActivity.class);
        PullToRefreshListView view = (PullToRefreshListView) a.findViewById(R.id.notice_list);
        awaitRows(view.getRefreshableView(), 2);
        assertEquals("新消息", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        // In this mode paging is switched off, so the list mode is DISABLED.
        assertEquals(PullToRefreshBase.Mode.DISABLED, view.getMode());
        assertEquals(0, FFApp.getInstance().getSharePreference().getNoticeNo());

        // msgAction 4: the shop's order list
        view.getRefreshableView().performItemClick(null, 2, 0);
        // Position 2 is the second message, whose msgAction 4 starts the shop's BookListActivity.
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(cn.dorreza.library.shop.BookListActivity.class.getName(), shop.getComponent().getClassName());
        // opened: confirmed, and shown as read
        final ListView list = view.getRefreshableView();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // A fresh row view is built for position 2 and the wait ends when its arrow is
                // gone, which is how a read message is shown; message 11 must then hold msgType 1
                // on the server.
                return list.getAdapter().getView(2, null, list).findViewById(R.id.notice_arrow).getVisibility() == View.GONE;
            }
        });
        assertEquals(1, server.store.byId("systemMsgs", 11).getIntValue("msgType"));

        a.findViewById(R.id.btn_back).performClick();
        // Back starts MainActivity explicitly and finishes this activity as well.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void allMessagesArePagedToTheEnd() throws Exception {
        NoticeActivity a = Robolectric.setupActivity(NoticeActivity.class);
        assertEquals("我的消息", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        final PullToRefreshListView view = (PullToRefreshListView) a.findViewById(R.id.notice_list);
        ListView list = view.getRefreshableView();
        // The first page gives 10 messages and the next pull-up brings the total to 12; a third
        // pull-up adds none, and scrollY returning to 0 shows the pull has settled, leaving 12
        // rows plus the extra position for a count of 13.
        awaitRows(list, 10);
        toEnd(list);
        CommentReplyTest.pullUp(view);
        awaitRows(list, 12);
        toEnd(list);
        CommentReplyTest.pullUp(view);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getScrollY() == 0;
            }
        });
        assertEquals(13, list.getAdapter().getCount());

        // the fourth newest has msgAction 2: the bookshelf
        list.performItemClick(null, 4, 0);
        // Position 4 is the fourth newest message, whose msgAction 2 opens BookShelfActivity.
        assertEquals(BookShelfActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
