/*
 * Opens the help screen against a local HTTP server whose address is passed through a system
 * property. Each test waits for the list and the tip view to reach the expected state, because the
 * article calls finish off the test thread. One test loads five articles, narrows them to one with
 * a search and then empties them. One checks that the adapter tells its observers about an empty
 * result. One sets a wrong secret key, so the signed call is refused and the server's message is
 * shown.
 */
package cn.udesk.saas.sdk.activity;

import static cn.dorreza.library.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.dorreza.library.R;
import server.Server;

/** The help screen lists the articles, searches them, and says when nothing is found or the call fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperActivityTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        // The server is started with port 0 and its actual port is read back through port(), so
        // the address is not fixed.
        server = Server.start(0);
        System.setProperty("udesk.domain", "127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        // Clearing the properties keeps one test's address or key from reaching the next test. The
        // secret key is cleared even after tests that never set it.
        server.stop();
        System.clearProperty("udesk.domain");
        System.clearProperty("udesk.secretKey");
    }

    @Test
    public void listsAndSearchesArticles() throws Exception {
        HelperActivity activity = Robolectric.buildActivity(HelperActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.udesk_helper_list);
        final TextView tip = (TextView) activity.findViewById(R.id.udesk_navi_may_search_fail);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 5;
            }
        });

        search(activity, "押金 退还");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        // The adapter's row view is built directly to read the one remaining title.
        assertEquals("押金如何退还", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        search(activity, "没有这篇");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
        // The test waits on the tip's visibility; once the tip shows, the list must already be
        // empty.
        assertEquals(0, list.getCount());
        assertEquals("没有找到相关的帮助文章", tip.getText().toString());
    }

    @Test
    public void tellsTheListWhenASearchFindsNothing() throws Exception {
        HelperActivity activity = Robolectric.buildActivity(HelperActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.udesk_helper_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 5;
            }
        });
        // The observer is added only after the first five articles load, so only a later change,
        // here the empty search, can set the flag.
        final AtomicBoolean told = new AtomicBoolean();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                told.set(true);
            }
        });
        search(activity, "没有这篇");
        final TextView tip = (TextView) activity.findViewById(R.id.udesk_navi_may_search_fail);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(told.get());
    }

    @Test
    public void saysWhenTheSearchFails() throws Exception {
        // The key is set before the activity is built, so the first article call is signed with
        // the wrong key and the tip shows the server's refusal.
        System.setProperty("udesk.secretKey", "not-the-key");
        HelperActivity activity = Robolectric.buildActivity(HelperActivity.class).setup().get();
        final TextView tip = (TextView) activity.findViewById(R.id.udesk_navi_may_search_fail);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("签名错误", tip.getText().toString());
    }

    /**
     * Types the query into the search box and clicks the search button, as a user would.
     */
    private static void search(HelperActivity activity, String query) {
        ((EditText) activity.findViewById(R.id.udesk_helper_search_input)).setText(query);
        activity.findViewById(R.id.udesk_helper_search_button).performClick();
    }

}
