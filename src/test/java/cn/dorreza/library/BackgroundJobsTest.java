/*
 * Robolectric tests that drive screens built on BaseActivity, and other app classes, against a
 * server that Backend starts and signs in to before each test. One test stops and restarts a
 * Screen and checks the rows the server writes to onlineLogs. Another lowers the allowed version
 * and checks the forced-update dialog. A third shows and dismisses a guide image. The last signs
 * in a second user, sends push messages and checks the main screen's badge, the notice count and
 * the msg table. The tests share the server's store, FFApp's preferences and static fields of
 * UmengUpdateAgent, which the update test puts back in its finally block.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;

import cn.dorreza.library.common.GuideHelper;
import cn.dorreza.library.common.UpdateManager;
import cn.dorreza.library.views.controls.DialogTip;
import cn.jpush.android.api.JPushServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.update.UmengUpdateAgent;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** The jobs every screen runs in the background: online report, forced update, guides, push messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** A screen of the app as BaseActivity makes it, keeping the push messages it is given. */
    public static class Screen extends BaseActivity {
        /**
         * Holds the last push text passed to getMessage; it stays null until a message is
         * delivered to this screen.
         */
        String message;

        @Override
        public void getMessage(String message) {
            this.message = message;
        }

        @Override
        protected String getTag() {
            // A fixed tag, so every Screen instance reports under the same name.
            return "测试页面";
        }
    }

    private Server server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test keeps rows from leaking between tests; signIn makes the
        // screens' requests carry a user, and the first test expects that user's id, 1, in its log
        // rows.
        server = Backend.start();
        Backend.signIn(server);
    }

    @Test
    public void leavingAndComingBackReportsOfflineThenOnline() throws Exception {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        ActivityManager am = (ActivityManager) screen.get().getSystemService(Context.ACTIVITY_SERVICE);
        // For the rest of the test the shadowed ActivityManager reports no running app processes,
        // the state under which the stop below is expected to log status "2".
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        final JSONArray logs = server.store.table("onlineLogs");
        screen.pause().stop();
        // The log rows arrive asynchronously, so the test waits for the count before reading. The
        // first row, written on leaving, must be "2"; the second, written on restart, must be "1".
        awaitSize(logs, 1);
        assertEquals("2", logs.getJSONObject(0).getString("onlineStatus"));
        screen.restart();
        awaitSize(logs, 2);
        assertEquals("1", logs.getJSONObject(1).getString("onlineStatus"));
        assertEquals(1L, (long) logs.getJSONObject(1).getLong("userId"));
    }

    /**
     * Passes Backend.await a condition that compares the size exactly, so one row too many keeps
     * it false just as one too few does.
     */
    private static void awaitSize(final JSONArray rows, final int size) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.size() == size;
            }
        });
    }

    @Test
    public void aVersionBelowTheLowestMustUpdate() throws Exception {
        // With lowestVersion 2 on the ANDROID row and the agent's latest code also 2, the running
        // app is expected to fall below the lowest allowed version.
        server.store.find("versions", "platForm", "ANDROID").put("lowestVersion", 2);
        UmengUpdateAgent.latestVersionCode = 2;
        // The finally block sets the static fields back to 1 and null, so later tests in the same
        // JVM do not inherit a pending forced update or download.
        try {
            Activity a = Robolectric.setupActivity(Activity.class);
            new UpdateManager().onForceUpdate(a);
            Backend.await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof DialogTip;
                }
            });
            DialogTip tip = (DialogTip) ShadowDialog.getLatestDialog();
            // The dialog cannot be cancelled, so confirming is the only way out: it must start a
            // download and finish the activity.
            assertFalse(shadowOf(tip).isCancelable());
            tip.findViewById(R.id.btn_confirm).performClick();
            assertNotNull(UmengUpdateAgent.downloading);
            assertTrue(a.isFinishing());
        } finally {
            UmengUpdateAgent.latestVersionCode = 1;
            UmengUpdateAgent.downloading = null;
        }
    }

    @Test
    public void aGuideShowsUntilTapped() {
        Activity a = Robolectric.setupActivity(Activity.class);
        View content = new View(a);
        // The guide looks for my_content_view; its parent FrameLayout is where the guide image is
        // added, so the child count goes from 1 to 2 while the guide is shown.
        content.setId(R.id.my_content_view);
        a.setContentView(content);
        FrameLayout parent = (FrameLayout) content.getParent();
        GuideHelper.OnGuideImageShow(a, R.drawable.borrow_guide, "reserve");
        assertEquals(2, parent.getChildCount());
        parent.getChildAt(1).performClick();
        assertEquals(1, parent.getChildCount());
        // Tapping the image removes it and marks the "reserve" key as guided, so the next call for
        // the same key adds nothing and the count stays 1.
        assertTrue(GuideHelper.activityIsGuided(a, "reserve"));
        GuideHelper.OnGuideImageShow(a, R.drawable.borrow_guide, "reserve");
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void aPushMessageReachesTheMainScreensBadgeAndMsgDB() throws Exception {
        // A second user with its own phone is inserted and signed in through token and phone
        // preferences; push messages sent to that phone are expected to reach this main screen.
        JSONObject parent = new JSONObject();
        parent.put("phone", "13900000002");
        long id = server.store.insert("users", parent).getLongValue("id");
        FFApp.getInstance().getSharePreference().setTonken(server.store.newToken(id));
        FFApp.getInstance().getSharePreference().setPhone("13900000002");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no view state to wait on for the first load, so the wait simply lets 1.5
        // seconds of wall-clock time pass.
        final long loaded = System.currentTimeMillis() + 1500;
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > loaded;
            }
        });
        final View badge = main.findViewById(R.id.main_notice_tip);
        assertEquals(View.GONE, badge.getVisibility());
        String message = "{\"title\":\"还书提醒\",\"msg\":\"您借的图书明天到期\",\"alertType\":1,\"showType\":1}";
        // Sending to a phone that has no user returns false and shows nothing; only the signed-in
        // phone's message is delivered.
        assertFalse(JPushServer.sendMessage("13900000009", "提醒", message, null));
        assertTrue(JPushServer.sendMessage("13900000002", "提醒", message, null));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // One delivered message raises the stored notice count to 1, and its title and msg fields
        // become a row in the msg table.
        assertEquals(1, FFApp.getInstance().getSharePreference().getNoticeNo());
        Cursor c = FFApp.getInstance().msgdb.getReadableDatabase().rawQuery("select title, msg from msg", null);
        assertTrue(c.moveToFirst());
        assertEquals("还书提醒", c.getString(0));
        assertEquals("您借的图书明天到期", c.getString(1));
        c.close();
    }
}
