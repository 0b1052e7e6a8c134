/*
 * Opens NewsDetailActivity with a type and ID extra against a signed-in server and checks two
 * cases, article 8 as type 2 and topic 1 as type 3. For the article it checks the title, the URL
 * loaded into the web view, the comment count, the comment rows and the reply text. It also checks
 * liking from the button and from the popup, collecting, the share chooser and the comment screen.
 * Waits go through Backend.await with conditions on view state; awaitReply treats the latest
 * dialog closing as the sign that a request has finished. Like and collect results are checked
 * both on screen and in server.store.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** The article and topic page: the page, like, collect, share, comments and labels. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    static NewsDetailActivity open(int type, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("type", type).putExtra("ID", id);
        return Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
    }

    static void awaitText(final TextView view, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole text, so a button reading "12" does not satisfy a wait for
                // "2".
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Waits until the request dialog closes: the answer has been handled. */
    static void awaitReply() throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // ShadowDialog.getLatestDialog gives the most recently shown dialog, which is
                // taken to be the request dialog of the last click.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void articleIsShownLikedCollectedSharedAndCommented() throws Exception {
        final NewsDetailActivity a = open(2, "8");
        final Button collect = (Button) a.findViewById(R.id.news_collect);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The collect button becoming enabled is used as the sign that the detail has
                // loaded.
                return collect.isEnabled();
            }
        });
        assertEquals("文章", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(server.baseUrl() + "pages/information/8",
                shadowOf((WebView) a.findViewById(R.id.new_web)).getLastLoadedUrl());
        assertEquals("2", ((Button) a.findViewById(R.id.new_comment)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.book_info_comments)).getChildCount());
        // the older comment (30 hours ago) with its replies, each naming whom it answers
        android.view.View older = ((android.view.ViewGroup) a.findViewById(R.id.book_info_comments)).getChildAt(1);
        String time = ((TextView) older.findViewById(R.id.comment_time)).getText().toString();
        // Parses the shown yyyy-MM-dd HH:mm time and allows an hour of slack around now minus 30
        // hours, which covers the seconds the format drops and any rounding.
        assertEquals(System.currentTimeMillis() - 30 * 3600000L,
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime(), 3600000);
        // Child 1 of reply_list is the second reply, shown as the replier's name, then 回复, then
        // the name it answers, then the text.
        assertEquals("小明妈妈 回复 豆豆妈妈：谢谢！",
                ((TextView) ((android.view.ViewGroup) older.findViewById(R.id.reply_list)).getChildAt(1)).getText().toString());

        // like: one more, and liked by the user; again (from the "more" popup): taken back
        Button zan = (Button) a.findViewById(R.id.new_zan);
        assertEquals("1", zan.getText().toString());
        zan.performClick();
        awaitText(zan, "2");
        // The stored likeUserIds array is checked for user 1 as the Long 1L.
        assertTrue(server.store.byId("informations", 8).getJSONArray("likeUserIds").contains(1L));
        // btn_oper opens the more popup, and its pop_zan item toggles the same like, so the count
        // goes back to 1 and only one liker remains in the stored array.
        a.findViewById(R.id.btn_oper).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        more.getContentView().findViewById(R.id.pop_zan).performClick();
        awaitText(zan, "1");
        assertEquals(1, server.store.byId("informations", 8).getJSONArray("likeUserIds").size());

        collect.performClick();
        awaitReply();
        // Each click toggles the collection, leaving one socialCollects row after the first click
        // and none after the second.
        assertEquals(1, server.store.table("socialCollects").size());
        collect.performClick();
        awaitReply();
        assertTrue(server.store.table("socialCollects").isEmpty());

        a.findViewById(R.id.new_share).performClick();
        // The share chooser is read at once with no wait; it wraps an ACTION_SEND whose text ends
        // with the page URL.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "pages/information/8"));

        a.findViewById(R.id.new_comment).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen receives the same type, and the ID is passed as bookId.
        assertEquals(2, comment.getIntExtra("type", 0));
        assertEquals("8", comment.getStringExtra("bookId"));
    }

    @Test
    public void topicShowsItsLabelsAndLikesAsTopic() throws Exception {
        NewsDetailActivity a = open(3, "1");
        final GridView labels = (GridView) a.findViewById(R.id.book_item_cates);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The labels grid reaching 2 entries marks the topic as loaded.
                return labels.getAdapter().getCount() == 2;
            }
        });
        assertEquals("活动", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        Button zan = (Button) a.findViewById(R.id.new_zan);
        zan.performClick();
        awaitText(zan, "1");
        // Topic likes are stored on the topics table, not on informations.
        assertTrue(server.store.byId("topics", 1).getJSONArray("likeUserIds").contains(1L));
    }
}
