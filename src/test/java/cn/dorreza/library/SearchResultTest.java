/*
 * Builds SearchResultActivity from a condition or labelId extra against a signed-in server and
 * waits for the book grid to reach an exact count. It then checks the title, which book a tap
 * opens, and the toast shown when nothing matches. One test sends window insets to the decor and
 * checks that the orange strip grows to the status bar height and moves the title bar down by the
 * same amount.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The results screen: books found by a condition or a label, each opening the book. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    private static SearchResultActivity open(Intent i) {
        return Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
    }

    private static GridView awaitBooks(final SearchResultActivity a, final int count) throws Exception {
        final GridView grid = (GridView) a.findViewById(R.id.gridview);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // A GridView has no header positions, so here the adapter count equals the number
                // of books.
                return grid.getAdapter().getCount() == count;
            }
        });
        return grid;
    }

    @Test
    public void conditionFindsBooksAndATapOpensTheBook() throws Exception {
        SearchResultActivity a = open(new Intent().putExtra("condition", "小"));
        GridView grid = awaitBooks(a, 3);
        assertEquals("小", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        // Position 2 is the third book, whose id is passed as the String extra bookId, here "12".
        grid.performItemClick(null, 2, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("bookId"));
    }

    @Test
    public void labelIdCountsAsStringOrLong() throws Exception {
        // the category page and the side list put a String, the book screen a Long
        for (Intent i : new Intent[] {new Intent().putExtra("labelId", "4"), new Intent().putExtra("labelId", 4L)}) {
            SearchResultActivity a = open(i.putExtra("labelName", "情绪管理"));
            awaitBooks(a, 3);
            assertEquals("情绪管理", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        }
    }

    @Test
    public void theTintedStripTakesTheWindowsStatusBarInsetAndLeavesTheTitleWhole() throws Exception {
        SearchResultActivity a = open(new Intent().putExtra("condition", "小"));
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View strip = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Picks the decor child painted ff_orange; unlike the login screen check, this one
            // does not look at visibility.
            if (decor.getChildAt(i).getBackground() instanceof ColorDrawable && ((ColorDrawable) decor.getChildAt(i)
                    .getBackground()).getColor() == a.getResources().getColor(R.color.ff_orange)) {
                strip = decor.getChildAt(i);
            }
        }
        View title = a.findViewById(R.id.title_bar_layout);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // With no insets applied, the strip is 0 high and the title bar sits at window y 0.
        assertEquals(0, strip.getHeight());
        assertEquals(0, at[1]);

        // a device's 24dp status bar
        int bar = Math.round(24 * a.getResources().getDisplayMetrics().density);
        // Only the top system-window inset is set, and idling the main looper lets the layout pass
        // run before positions are read again.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, bar, 0, 0)).build());
        shadowOf(Looper.getMainLooper()).idle();
        title.getLocationInWindow(at);
        assertEquals(bar, strip.getHeight());
        assertEquals(bar, at[1]);
    }

    @Test
    public void nothingFoundIsSaid() throws Exception {
        // Cleared first so that a toast from an earlier test cannot end the wait below.
        ShadowToast.reset();
        SearchResultActivity a = open(new Intent().putExtra("condition", "没有这本书"));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("没有找到相关图书", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
        // When nothing is found, no book screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
