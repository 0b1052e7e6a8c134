/*
 * Tests the discover tab of MainActivity against the test server. A horizontal strip of dates and
 * a pager of article pages must stay in step in both directions. A header moves with the page's
 * scroll, but no further than a fixed height. Topic tiles open a detail screen, a "more topics"
 * screen or a list screen. A second test recreates the activity and checks that the new instance's
 * strip drives its own pages.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.dorreza.library.net.bean.DateTimelineVo;
import cn.dorreza.library.views.Channel_News;
import cn.dorreza.library.views.controls.HorizontalListView;
import cn.dorreza.library.views.controls.StickyScrollView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/** The discover tab: the date strip kept in step with the article pages, the sticky header, the topic tiles. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

    @Test
    public void timelineTopicsAndMoreArticles() throws Exception {
        Server server = Backend.start();
        Backend.signIn(server);
        final MainActivity a = Robolectric.setupActivity(MainActivity.class);
        a.findViewById(R.id.rb_news).performClick();
        final HorizontalListView dates = (HorizontalListView) a.findViewById(R.id.time_list);
        final ViewPager pages = (ViewPager) a.findViewById(R.id.new_content_vPager);
        // Both the pager adapter and the sticky scroll view arrive only after network answers, so
        // the asserts wait for both.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return pages.getAdapter() != null && a.findViewById(R.id.stickyscrollview) != null;
            }
        });

        // oldest on the left, the newest chosen and shown
        assertEquals(7, dates.getAdapter().getCount());
        // The seven dates run from informationId 2 at position 0 to 8 at position 6. The newest is
        // chosen and the pager opens on page 6.
        DateTimelineVo newest = (DateTimelineVo) dates.getAdapter().getItem(6);
        assertEquals("8", newest.informationId);
        assertEquals("2", ((DateTimelineVo) dates.getAdapter().getItem(0)).informationId);
        assertTrue(newest.isChoose);
        assertEquals(6, pages.getCurrentItem());

        // the header follows the page's scroll up to the topic row's height
        StickyScrollView scroll = (StickyScrollView) a.findViewById(R.id.stickyscrollview);
        // Scrolling by 10 moves the header up by 10 (translationY -10). A huge scroll stops at
        // -STICKY_HEIGHT1 instead of going on.
        scroll.scrollTo(0, 10);
        assertEquals(-10f, a.findViewById(R.id.sticky_view).getTranslationY(), 0.5f);
        scroll.scrollTo(0, 100000);
        assertEquals(-Channel_News.STICKY_HEIGHT1, a.findViewById(R.id.sticky_view).getTranslationY(), 0.5f);

        // Sync runs both ways: tapping date 0 turns the pager to page 0, and turning the pager to
        // page 3 moves the choice to date 3 and clears the newest date.
        dates.performItemClick(null, 0, 0);
        assertEquals(0, pages.getCurrentItem());
        assertTrue(((DateTimelineVo) dates.getAdapter().getItem(0)).isChoose);
        pages.setCurrentItem(3);
        assertTrue(((DateTimelineVo) dates.getAdapter().getItem(3)).isChoose);
        assertFalse(newest.isChoose);

        // four topic tiles, newest first, and "more topics"
        assertEquals("数一数", ((TextView) a.findViewById(R.id.topic_txt_00)).getText().toString());
        a.findViewById(R.id.topic_00).performClick();
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), topic.getComponent().getClassName());
        // Type and ID are joined into one string so a single assert checks both: type 3, ID 5.
        assertEquals("3:5", topic.getIntExtra("type", 0) + ":" + topic.getStringExtra("ID"));
        // Tile 04 is the "more topics" tile. The assertNull that follows shows that each tap
        // started exactly one screen.
        a.findViewById(R.id.topic_04).performClick();
        assertEquals(SpecialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.txt_more).performClick();
        assertEquals(NewsListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenShowsItsOwnPages() throws Exception {
        Backend.signIn(Backend.start());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPages(c.get());
        // the activity comes back (as after a rotation) with the pages of the first discover tab
        c.recreate();
        ViewPager pages = awaitPages(c.get());
        ((HorizontalListView) c.get().findViewById(R.id.time_list)).performItemClick(null, 5, 0);
        assertEquals(5, pages.getCurrentItem());
        // The page shown after tapping date 5 on the recreated screen has its sticky scroll view.
        // The pages belong to the new instance and are not left over from the old one.
        assertNotNull(pages.findViewById(R.id.stickyscrollview));
    }

    private static ViewPager awaitPages(MainActivity a) throws Exception {
        // The tab is clicked on each call because a recreated activity starts on its default tab
        // again.
        a.findViewById(R.id.rb_news).performClick();
        final ViewPager pages = (ViewPager) a.findViewById(R.id.new_content_vPager);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        return pages;
    }
}
