/*
 * Follows one crash log through its life in order. A new FileCache reads "" for the CrashHandler
 * key, and uncaughtException writes the exception text under it. postLog sends that text to the
 * signed-in test server, and the test waits until the entry reads "" again. It then checks that
 * the server's errorLogs table holds the text along with a userId of 1.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.myexception.CrashHandler;
import cn.dorreza.library.common.myexception.UpdateExceptionManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** A crash is kept under the FileCache key CrashHandler, posted to system/updateErrorLog and then deleted. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void crashLogIsKeptPostedAndDeleted() throws Exception {
        final Server server = Backend.start();
        Backend.signIn(server);
        // A plain Activity is enough here, since it only serves as the context for FileCache and
        // UpdateExceptionManager.
        Activity activity = Robolectric.setupActivity(Activity.class);
        final FileCache cache = new FileCache(activity);
        assertEquals("", cache.readJsonFile("CrashHandler"));

        // The handler is called directly on the test thread, with no real crash, and the test goes
        // on once it returns.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(cache.readJsonFile("CrashHandler").contains("IllegalStateException: boom"));

        new UpdateExceptionManager(activity).postLog();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The entry is cleared once the server has answered the post, so waiting for it to
                // read "" orders the store checks after the upload.
                return cache.readJsonFile("CrashHandler").equals("");
            }
        });
        assertTrue(server.store.table("errorLogs").getJSONObject(0).getString("errLog").contains("boom"));
        assertEquals(1L, (long) server.store.table("errorLogs").getJSONObject(0).getLong("userId"));
    }
}
