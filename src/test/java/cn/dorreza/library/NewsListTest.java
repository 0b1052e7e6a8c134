/*
 * Opens a list screen, waits until its adapter holds the expected number of rows, taps the first
 * row and reads the type and ID put on the started NewsDetailActivity. Three lists share
 * openFirst: articles (type 2), topics (type 3) and the user's collected items. The collected list
 * is first reached from the Me tab after one collection row is inserted.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.views.adapter.SettingItem;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** The article list, the topic list and the collected articles, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    /** Waits for the rows of the list, taps the first and answers the started page's type and ID. */
    static String openFirst(final Activity a, final int rows) throws Exception {
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The expected count is rows + 1 and the first data row is tapped at position 1,
                // so position 0 is an extra entry in front of the data; for 8 articles the adapter
                // reports 9.
                return list.getAdapter().getCount() == rows + 1;
            }
        });
        list.performItemClick(null, 1, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
        // The result has the form type:ID, for example "2:8" for the newest article.
        return i.getIntExtra("type", 0) + ":" + i.getStringExtra("ID");
    }

    @Test
    public void articleListOpensTheNewestArticle() throws Exception {
        assertEquals("2:8", openFirst(Robolectric.setupActivity(NewsListActivity.class), 8));
    }

    @Test
    public void topicListOpensTheNewestTopic() throws Exception {
        assertEquals("3:5", openFirst(Robolectric.setupActivity(SpecialActivity.class), 5));
    }

    @Test
    public void collectedArticlesOpenTheirPage() throws Exception {
        JSONObject row = new JSONObject();
        // One collection of topic 2 (articleType 3) for user 1, so the collected list should hold
        // exactly one row.
        row.put("userId", 1L);
        row.put("articleType", 3);
        row.put("articleId", 2L);
        row.put("collectTime", System.currentTimeMillis());
        server.store.insert("socialCollects", row);
        // the Me tab's 我的收藏
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_user_center).performClick();
        ListView entries = (ListView) main.findViewById(R.id.setting_list);
        // Entry 5 of the settings list must be the collection item; if the order of the entries
        // changes, this index has to change with it.
        assertEquals("我的收藏", ((SettingItem) entries.getAdapter().getItem(5)).item_title);
        shadowOf(entries).performItemClick(5);
        assertEquals(ArticleCollectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The collection screen is built separately because getNextStartedActivity only records
        // the intent; its single row is expected to open "3:2".
        assertEquals("3:2", openFirst(Robolectric.setupActivity(ArticleCollectActivity.class), 1));
    }
}
