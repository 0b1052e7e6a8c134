package cn.dorreza.library;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

import server.Server;

/** Test helper: the backend stand-in, the seeded parent's sign-in, and waiting for HTTP callbacks. */
public class Backend {

    private static Server running;

    /** Starts the stand-in on a free port (stopping the one started before) and points the app at it. */
    public static Server start() throws Exception {
        if (running != null) {
            running.stop();
        }
        running = Server.start(0);
        FFApp.getInstance().getSharePreference().setTestUrl(running.baseUrl());
        return running;
    }

    /** Signs the seeded parent (13800000000 / 123456) in with a fresh token from the stand-in. */
    public static void signIn(Server s) {
        long id = s.store.find("users", "phone", "13800000000").getLongValue("id");
        FFApp.getInstance().getSharePreference().setTonken(s.store.newToken(id));
        FFApp.getInstance().getSharePreference().setPhone("13800000000");
    }

    /** Runs the main looper until done holds, failing after about 5 seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }
}
