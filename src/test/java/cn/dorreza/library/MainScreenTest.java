/*
 * Drives MainActivity against a server that is started and signed in before each test. It checks
 * which tab and fragment the page extra selects, how the server config hides a tab and resets the
 * stored server-time offset, and how the notice badge follows unread messages and replies. It also
 * checks that the mall tab starts WebShoppingActivity while the current tab stays checked, and
 * that back must be pressed twice to finish. Steps that depend on server answers pass a condition
 * on views or preferences to Backend.await, while the other steps assert right after setup.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import cn.dorreza.library.common.SharePreferenceUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The main screen: its tabs, the tabs the server config shows, the notice badge, the mall, the server time, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so that a test can change rows in server.store before it builds an activity, which
     * means the screen loads the changed rows.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    private static MainActivity open(int page) {
        // The page extra picks the first tab: 0 gives home and 2 gives the user centre, and 4,
        // past the last tab, falls back to home.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", page)).setup().get();
    }

    private static boolean shown(MainActivity a, int id) {
        // Fragment show and hide transactions run on the main looper, so it is drained before the
        // hidden flag is read; a fragment missing from the manager would make f null here.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(id);
        return !f.isHidden();
    }

    @Test
    public void pageChoosesTheTabAndTabsSwitchFragments() {
        MainActivity me = open(2);
        assertTrue(((RadioButton) me.findViewById(R.id.rb_user_center)).isChecked());
        assertTrue(shown(me, R.id.fragement_user_center));
        assertFalse(shown(me, R.id.fragement_home));

        // a page past the last tab opens the home tab
        MainActivity a = open(4);
        assertTrue(((RadioButton) a.findViewById(R.id.rb_home)).isChecked());
        assertTrue(shown(a, R.id.fragement_home));
        ((RadioButton) a.findViewById(R.id.rb_news)).setChecked(true);
        assertTrue(shown(a, R.id.fragement_news));
        assertFalse(shown(a, R.id.fragement_home));
        assertFalse(shown(a, R.id.fragement_user_center));
    }

    @Test
    public void configHidesDiscoverAndKeepsTheServerTimeOffset() throws Exception {
        // faXian set to 0 in the first config row is the value expected to hide rb_news, while
        // rb_web stays visible.
        server.store.table("config").getJSONObject(0).put("faXian", 0);
        final SharePreferenceUtil sp = FFApp.getInstance().getSharePreference();
        // An hour is stored first so that any change proves the activity rewrote the offset;
        // afterwards the offset must be within a minute of zero.
        sp.setTime(3600000L);
        final MainActivity a = open(0);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.rb_news).getVisibility() == View.GONE && sp.getTime() != 3600000L;
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.rb_web).getVisibility());
        assertTrue(Math.abs(sp.getTime()) < 60000L);
    }

    @Test
    public void noticeBadgeFollowsNewMessagesAndReplies() throws Exception {
        // Every seeded system message is marked msgType 1 and every seeded reply gets a replyReads
        // row for user 1, so nothing is left unread and the stored count of 5 must fall to 0.
        for (Object m : server.store.table("systemMsgs")) {
            ((JSONObject) m).put("msgType", 1);
        }
        for (Object r : server.store.table("replies")) {
            JSONObject read = new JSONObject();
            read.put("userId", 1);
            read.put("replyId", ((JSONObject) r).getLongValue("id"));
            server.store.insert("replyReads", read);
        }
        final SharePreferenceUtil sp = FFApp.getInstance().getSharePreference();
        sp.setNoticeNo(5);
        // Built through a controller instead of open() so that the same instance can be paused and
        // resumed later on.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final View badge = c.get().findViewById(R.id.main_notice_tip);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return sp.getNoticeNo() == 0;
            }
        });
        assertEquals(View.GONE, badge.getVisibility());

        JSONObject msg = new JSONObject();
        msg.put("userId", 1);
        msg.put("msgType", 0);
        // A msgType 0 row for user 1 counts as a new unread message.
        server.store.insert("systemMsgs", msg);
        // Pausing and then resuming is expected to make the activity fetch again; the badge
        // becoming visible shows that the new message was picked up.
        c.pause().resume();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void mallTabOpensTheMallPageAndKeepsTheTab() throws Exception {
        final MainActivity a = open(0);
        ((RadioButton) a.findViewById(R.id.rb_web)).setChecked(true);
        // Checking rb_web must leave rb_home checked, because the mall is a separate activity and
        // not a fragment tab.
        assertTrue(((RadioButton) a.findViewById(R.id.rb_home)).isChecked());
        final Intent[] mall = new Intent[1];
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The mall is started after an answer arrives, so started activities are polled
                // until one appears.
                mall[0] = shadowOf(a).getNextStartedActivity();
                return mall[0] != null;
            }
        });
        assertEquals(WebShoppingActivity.class.getName(), mall[0].getComponent().getClassName());
        // The mall URL is the server base URL followed by mall/index.html.
        assertEquals(server.baseUrl() + "mall/index.html", mall[0].getStringExtra("url"));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity a = open(0);
        back(a);
        // The first back press only shows the toast and leaves the activity running; the second
        // press finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    private static void back(MainActivity a) {
        // A full key press is sent as a down event followed by an up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
