/*
 * Tests the home tab's two pager pages against the signed-in test server. Page 0 holds adverts,
 * topic tiles and book packs; page 1 holds label groups plus a search field and a scan button.
 * Before every test setUp builds a fresh MainActivity and keeps its controller, so a test can
 * pause and resume it. The pages are found by FragmentPagerAdapter's "android:switcher:<pager
 * id>:<position>" tag. Each started screen is read back through next and checked by its class and
 * extras.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dorreza.library.net.bean.shop.LabelVo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/** The home tab (Channel_Home2): the recommended page and the category page in a pager. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private Server server;
    private ActivityController<MainActivity> controller;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private ViewGroup page(int position) {
        // The fragment must already have been created by the pager, since its view is used
        // straight away.
        Fragment f = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_query_vPager + ":" + position);
        return (ViewGroup) f.getView();
    }

    private static void awaitCount(final AdapterView<?> list, final int count) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Unlike the child list helper, there is no null check, so the adapter must
                // already be set when waiting begins.
                return list.getAdapter().getCount() == count;
            }
        });
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void recommendedPageShowsAdvertsTopicsAndPacks() throws Exception {
        ViewGroup rec = page(0);
        awaitCount((GridView) rec.findViewById(R.id.topic_list), 3);
        ListView packs = (ListView) rec.findViewById(R.id.bottom_ad_list);
        awaitCount(packs, 3);
        // The point_group indicator holds three children once the page has loaded.
        assertEquals(3, ((LinearLayout) rec.findViewById(R.id.point_group)).getChildCount());

        // A fresh row view from the adapter. Its "more" button and book grid are live, so clicks
        // on them start screens.
        ViewGroup row = (ViewGroup) packs.getAdapter().getView(0, null, packs);
        row.findViewById(R.id.home_item_more).performClick();
        Intent more = next();
        assertEquals(SearchResultActivity.class.getName(), more.getComponent().getClassName());
        // The "more" button passes the pack's labelId and labelName on to the search screen.
        assertEquals("6", more.getStringExtra("labelId"));
        assertEquals("亲情", more.getStringExtra("labelName"));
        GridView books = (GridView) row.findViewById(R.id.grid);
        books.performItemClick(null, 1, 0);
        assertEquals("4", next().getStringExtra("bookId"));
    }

    @Test
    public void keyTypeChoosesBookGuideOrWebPage() throws Exception {
        GridView topics = (GridView) page(0).findViewById(R.id.topic_list);
        awaitCount(topics, 3);
        // Each of the three topics has a different key type. Position 0 opens a book, position 1
        // opens a web page at the server's base URL plus "advert/5", and position 2 opens a tip
        // with practiceId 2.
        topics.performItemClick(null, 0, 0);
        Intent book = next();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("3", book.getStringExtra("bookId"));
        topics.performItemClick(null, 1, 0);
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "advert/5", web.getStringExtra("url"));
        topics.performItemClick(null, 2, 0);
        Intent tip = next();
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("2", tip.getStringExtra("practiceId"));
    }

    @Test
    public void categoryPagePadsLabelsToRowsOfThree() throws Exception {
        ((RadioButton) main.findViewById(R.id.mrg_cate)).setChecked(true);
        // Checking the category radio turns the pager to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_query_vPager)).getCurrentItem());
        ListView groups = (ListView) page(1).findViewById(R.id.bottom_ad_list);
        awaitCount(groups, 2);
        GridView ages = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.grid);
        // The label groups are padded to full rows of three. The age group has 3 labels and stays
        // at 3 cells. The theme group has 4 labels, which need two rows, so it becomes 6 cells:
        // cells 0 to 3 are real and cells 4 and 5 are isEmpty placeholders.
        assertEquals(3, ages.getAdapter().getCount());
        GridView themes = (GridView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.grid);
        assertEquals(6, themes.getAdapter().getCount());
        assertFalse(((LabelVo) themes.getAdapter().getItem(3)).isEmpty);
        assertTrue(((LabelVo) themes.getAdapter().getItem(4)).isEmpty);

        themes.performItemClick(null, 5, 0);
        // Tapping a placeholder cell starts no screen.
        assertNull(next());
        themes.performItemClick(null, 0, 0);
        Intent label = next();
        assertEquals("4", label.getStringExtra("labelId"));
        assertEquals("情绪管理", label.getStringExtra("labelName"));
    }

    @Test
    public void aReloadedCategoryRowShowsItsOwnLabels() throws Exception {
        ((RadioButton) main.findViewById(R.id.mrg_cate)).setChecked(true);
        ListView groups = (ListView) page(1).findViewById(R.id.bottom_ad_list);
        awaitCount(groups, 2);
        // getChildAt reads the grid that is actually on screen rather than building a new row, so
        // the later check sees whether that same grid updates.
        final GridView ages = (GridView) groups.getChildAt(0).findViewById(R.id.grid);
        assertEquals("0-3岁", cellText(ages));
        // the library renames a label while the user is away
        server.store.byId("labels", 1).put("labelName", "0-2岁");
        controller.pause().resume();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((LabelVo) ages.getAdapter().getItem(0)).labelName.equals("0-2岁");
            }
        });
        assertEquals("0-2岁", cellText(ages));
    }

    private static String cellText(GridView grid) {
        // Idling the main looper lets the grid lay out its new cells before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) grid.getChildAt(0).findViewById(R.id.cate_txt)).getText().toString();
    }

    @Test
    public void searchKeyAndScanOpenTheirScreens() throws Exception {
        ViewGroup cate = page(1);
        EditText field = (EditText) cate.findViewById(R.id.txt_title);
        field.setText("大卫 ");
        // The trailing space in the text is trimmed before it is sent as the condition extra.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = next();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("大卫", search.getStringExtra("condition"));
        cate.findViewById(R.id.qr_btn).performClick();
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
    }
}
