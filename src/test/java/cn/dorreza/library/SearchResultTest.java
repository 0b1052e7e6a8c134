package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    public void nothingFoundIsSaid() throws Exception {
        ShadowToast.reset();
        SearchResultActivity a = open(new Intent().putExtra("condition", "没有这本书"));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("没有找到相关图书", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
