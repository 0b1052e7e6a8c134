/*
 * Runs LoginActivity and RegisterActivity under Robolectric against a fresh server started for
 * each test, and reads the saved preferences through sp. Local input checks are asserted right
 * after a click. Checks that depend on a server reply go through Backend.await, either waiting for
 * a toast or for the next started activity. Register and password reset share RegisterActivity and
 * differ only by the intent LoginActivity builds. Check codes are read straight from the server's
 * checkCodes table, and results are confirmed in its users table and by resolving the saved token
 * to a user.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorreza.library.common.SharePreferenceUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Sign in, register and password reset against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Server server;
    private SharePreferenceUtil sp;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The same preference object the app writes to, so the token, phone and password it saves
        // can be read back here.
        sp = FFApp.getInstance().getSharePreference();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits until some activity has been started and returns its intent. A one-slot array carries
     * the intent out of the anonymous Callable, which may only capture final locals. Every poll
     * pops an intent, so the first one seen is the one kept.
     */
    private Intent awaitStarted(final android.app.Activity a) throws Exception {
        final Intent[] started = new Intent[1];
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(a).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Waits for any toast at all, including one shown before the click. A caller that needs a new
     * toast must reset ShadowToast first.
     */
    private static void awaitToast() throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return toast() != null;
            }
        });
    }

    @Test
    public void inputChecksToastAndSendNothing() {
        // The three checks run in order: empty phone, then a phone that is too short, then an
        // empty password. Each one stops the sign-in before the next.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, "");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号码", toast());
        type(a, R.id.et_phone, "1380000");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入有效的手机号码", toast());
        type(a, R.id.et_phone, "13800000000");
        type(a, R.id.et_passwrod, "");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", toast());
        // No dialog was ever shown, so no progress dialog appeared and none of the failed attempts
        // sent a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, "13800000000");
        // 654321 is not this account's password; 123456, used by the next tests, is.
        type(a, R.id.et_passwrod, "654321");
        a.findViewById(R.id.login_btn).performClick();
        awaitToast();
        assertEquals("手机号或密码错误", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A failed sign-in leaves the saved token empty.
        assertEquals("", sp.getTonken());
    }

    @Test
    public void goodInputSavesTheTokenAndOpensTheMainScreen() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, "13800000000");
        type(a, R.id.et_passwrod, "123456");
        a.findViewById(R.id.login_btn).performClick();
        // A progress dialog is showing while the request is in flight. It is dismissed by the time
        // the main screen starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The saved token must resolve on the server to user id 1, the account signed in with.
        assertEquals(1L, server.store.userByToken(sp.getTonken()).getLongValue("id"));
        assertEquals("13800000000", sp.getPhone());
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePasswordIsNotKeptForTheNextSignIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, "13800000000");
        type(a, R.id.et_passwrod, "123456");
        a.findViewById(R.id.login_btn).performClick();
        awaitStarted(a);
        assertEquals("", sp.getUserPW());
        // A second login screen must prefill the saved phone and leave the password field empty.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.et_passwrod)).getText().toString());
    }

    @Test
    public void registerWithACheckCodeThenSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button starts RegisterActivity. Its intent is passed on so the new activity
        // gets the extras that choose its title.
        login.findViewById(R.id.register_btn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals("注册", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());

        type(a, R.id.reg_phone_et, "13900000001");
        a.findViewById(R.id.reg_check_code_btn).performClick();
        awaitToast();
        assertEquals("验证码已发送", toast());
        // The code is read from the server's table, because the test cannot see it in the app.
        String code = server.store.find("checkCodes", "phone", "13900000001").getString("code");

        type(a, R.id.reg_check_et, code);
        type(a, R.id.reg_pw_et, "abc123");
        // The mismatched repeat password is caught locally, so its toast is asserted right away.
        type(a, R.id.reg_repw_et, "abc124");
        a.findViewById(R.id.reg_btn).performClick();
        assertEquals("两次输入的密码不一致", toast());

        type(a, R.id.reg_repw_et, "abc123");
        a.findViewById(R.id.reg_btn).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
        assertEquals("13900000001", server.store.userByToken(sp.getTonken()).getString("phone"));
        assertEquals("", sp.getUserPW());
    }

    @Test
    public void resetNeedsTheRightCodeAndSetsTheNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The top-right button opens the same RegisterActivity, this time titled for password
        // reset.
        login.findViewById(R.id.home_top_right_btn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals("找回密码", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());

        type(a, R.id.reg_phone_et, "13800000000");
        a.findViewById(R.id.reg_check_code_btn).performClick();
        awaitToast();
        String code = server.store.find("checkCodes", "phone", "13800000000").getString("code");

        // Picks a code certain to differ from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        type(a, R.id.reg_check_et, code.equals("000000") ? "000001" : "000000");
        type(a, R.id.reg_pw_et, "654321");
        type(a, R.id.reg_repw_et, "654321");
        // Clears the earlier "code sent" toast, so awaitToast waits for the server's rejection.
        ShadowToast.reset();
        a.findViewById(R.id.reg_btn).performClick();
        awaitToast();
        assertEquals("验证码错误", toast());

        type(a, R.id.reg_check_et, code);
        a.findViewById(R.id.reg_btn).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
        // The right code stores the new password and signs in, leaving a token the server can
        // resolve.
        assertEquals("654321", server.store.find("users", "phone", "13800000000").getString("password"));
        assertNotNull(server.store.userByToken(sp.getTonken()));
    }
}
