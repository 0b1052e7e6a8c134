/*
 * Tests ChannelHomeActivity and ActivityAll against Backend's server. The side list loads 8
 * categories: the first opens a search by labelId "1", and the last, at position 7, opens
 * ActivityAll, which lists 3 packs even after the server is stopped. The recommendation grid holds
 * 6 books, and position 1 opens book "4". In the search dialog an empty field cancels, while
 * otherwise the trimmed text becomes the condition.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.dorreza.library.views.controls.DialogSearch;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** The older home page (channel_home): the side category list, the recommendations, the search dialog, all packs. */
@RunWith(RobolectricTestRunner.class)
public class ChannelHomeTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    /**
     * The adapter is checked for null because it may be set only after loading; the count must
     * match exactly.
     */
    static void awaitCount(final android.widget.AdapterView<?> list, final int count) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    static Intent next(Activity a) {
        // Pops the next started intent or returns null; each intent can be taken only once.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sideListLoadsLabelsAndAllOpensEveryPack() throws Exception {
        ChannelHomeActivity a = Robolectric.buildActivity(ChannelHomeActivity.class).setup().get();
        ListView cates = (ListView) a.findViewById(R.id.cate_list);
        awaitCount(cates, 8);
        cates.performItemClick(null, 0, 0);
        Intent label = next(a);
        assertEquals(SearchResultActivity.class.getName(), label.getComponent().getClassName());
        assertEquals("1", label.getStringExtra("labelId"));
        // Position 7 is the last of the 8 rows, the one that opens all packs.
        cates.performItemClick(null, 7, 0);
        Intent all = next(a);
        assertEquals(ActivityAll.class.getName(), all.getComponent().getClassName());

        // The intent the list started is reused to build the ActivityAll screen.
        ActivityAll packs = Robolectric.buildActivity(ActivityAll.class, all).setup().get();
        awaitCount((ListView) packs.findViewById(R.id.bottom_ad_list), 3);
    }

    @Test
    public void allPacksFallBackToTheLastListWhenOffline() throws Exception {
        ActivityAll first = Robolectric.buildActivity(ActivityAll.class).setup().get();
        awaitCount((ListView) first.findViewById(R.id.bottom_ad_list), 3);
        // With the server stopped, the new screen must show the 3 packs from data kept from the
        // first load.
        server.stop();
        ActivityAll offline = Robolectric.buildActivity(ActivityAll.class).setup().get();
        awaitCount((ListView) offline.findViewById(R.id.bottom_ad_list), 3);
    }

    @Test
    public void recommendationsOpenTheBook() throws Exception {
        ChannelHomeActivity a = Robolectric.buildActivity(ChannelHomeActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.bottom_ad_list);
        awaitCount(grid, 6);
        grid.performItemClick(null, 1, 0);
        Intent book = next(a);
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("4", book.getStringExtra("bookId"));
    }

    @Test
    public void searchDialogSearchesOnlyWithText() throws Exception {
        ChannelHomeActivity a = Robolectric.buildActivity(ChannelHomeActivity.class).setup().get();
        a.findViewById(R.id.home_top_search_btn).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof DialogSearch);
        // empty field: the button cancels
        dlg.findViewById(R.id.search_btn).performClick();
        assertFalse(dlg.isShowing());
        // Cancelling closes the dialog without starting any screen.
        assertNull(next(a));

        a.findViewById(R.id.home_top_search_btn).performClick();
        dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.txt_title)).setText(" 月亮 ");
        dlg.findViewById(R.id.search_btn).performClick();
        assertEquals("月亮", next(a).getStringExtra("condition"));
    }
}
