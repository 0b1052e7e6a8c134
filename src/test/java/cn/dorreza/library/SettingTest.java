/*
 * Drives SettingActivity under Robolectric. Before each test a fresh server is started and the
 * user is signed in, so every screen begins with a session. Each settings row is clicked, and the
 * screen it opens is identified by the class name of the next started intent. The about dialog
 * must run its update check. The server-address dialog must save a new url only with the right
 * password and a non-empty url. ChangePWActivity must reject a missing or wrong old password
 * before the new one reaches the server's users table.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorreza.library.shop.AddrListActivity;
import cn.udesk.saas.sdk.activity.HelperActivity;
import server.Server;

/** Settings and the screens it opens: password change, about with the update check, the server address. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Kept so tests can compare the saved address with its baseUrl and read the stored password
     * from its store.
     */
    private Server server;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Order matters here: the server runs and the session exists before the activity is built,
        // so the activity is set up signed in.
        server = Backend.start();
        Backend.signIn(server);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Gives null when no toast has been shown yet. Otherwise it reads the text from the
     * toast_txt_title view inside the toast's own layout; the cast assumes that view is a
     * TextView.
     */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_txt_title)).getText().toString();
    }

    /**
     * Pops the next started intent from the shadow, so each call consumes exactly one start. If
     * nothing was started, getComponent is called on null and throws.
     */
    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreensAndSignOutReturnsToLogin() {
        // Each click is followed at once by next(), which pairs every row with the one activity it
        // started, in click order.
        activity.findViewById(R.id.layout_my_addr).performClick();
        assertEquals(AddrListActivity.class.getName(), next());
        activity.findViewById(R.id.layout_change_pw).performClick();
        assertEquals(ChangePWActivity.class.getName(), next());
        activity.findViewById(R.id.layout_help).performClick();
        assertEquals(HelperActivity.class.getName(), next());
        activity.findViewById(R.id.layout_conversation).performClick();
        assertEquals(com.umeng.fb.ConversationActivity.class.getName(), next());

        // Signing out must do three things: start LoginActivity, finish this screen, and send a
        // broadcast. Index 0 is the first broadcast sent in this test.
        activity.findViewById(R.id.layout_back).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
        Intent close = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cn.fffamily.com.MSGCLOSE", close.getAction());
    }

    @Test
    public void aboutChecksForUpdates() {
        activity.findViewById(R.id.layout_my_about).performClick();
        // The confirm button of the about dialog starts the update check. The toast is asserted
        // right after the click, with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverAddressIsSavedOnlyWithThePassword() {
        activity.findViewById(R.id.layout_setting).performClick();
        // First attempt: a new url together with a wrong password.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.test_url)).setText("http://127.0.0.1:9/");
        ((EditText) dialog.findViewById(R.id.test_pw)).setText("wrong");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The rejected attempt leaves the saved address equal to the running server's base url.
        assertEquals(server.baseUrl(), FFApp.getInstance().getSharePreference().getTestUrl());

        activity.findViewById(R.id.layout_setting).performClick();
        // Second attempt: the right password but an empty url.
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.test_url)).setText("");
        ((EditText) dialog.findViewById(R.id.test_pw)).setText("TEST_PASSWORD_PLACEHOLDER");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The empty url is caught in the dialog, which stays open and puts an error on the url
        // field.
        assertTrue(dialog.isShowing());
        assertNotNull(((TextView) dialog.findViewById(R.id.test_url)).getError());

        ((EditText) dialog.findViewById(R.id.test_url)).setText("http://127.0.0.1:9/");
        // Once the url is filled in, the same open dialog closes and the new value is saved as
        // given.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://127.0.0.1:9/", FFApp.getInstance().getSharePreference().getTestUrl());
    }

    @Test
    public void passwordChangeChecksTheOldOne() throws Exception {
        // Built directly rather than from settings. It is final so the anonymous Callables below
        // can read it.
        final ChangePWActivity change = Robolectric.buildActivity(ChangePWActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.change_new_pw)).setText("654321");
        // Only the new password is filled, so the missing old one is reported synchronously,
        // before any request.
        change.findViewById(R.id.change_btn).performClick();
        assertEquals("请输入原密码", toast());

        ((EditText) change.findViewById(R.id.change_pw_et)).setText("000000");
        change.findViewById(R.id.change_btn).performClick();
        // A wrong old password is rejected through the server, so the toast is awaited through
        // Backend.await and the screen must stay open.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "原密码错误".equals(toast());
            }
        });
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.change_pw_et)).setText("123456");
        change.findViewById(R.id.change_btn).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return change.isFinishing();
            }
        });
        // On success the new password is stored for the signed-in phone, and the locally saved
        // password is left empty.
        assertEquals("654321", server.store.find("users", "phone", "13800000000").getString("password"));
        assertEquals("", FFApp.getInstance().getSharePreference().getUserPW());
    }
}
