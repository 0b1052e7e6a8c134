/*
 * Runs the comment screen against the test server with a signed-in user, and the intent extras
 * choose its mode. A bookId lists that book's comments; a commentId opens one comment's thread;
 * adding type and a reply object aims the answer at that reply's author. Each test types into the
 * message field and presses commit. It then waits through awaitChildren for the row container to
 * reach the expected child count before it checks the title, the hint and the stored rows.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.net.bean.GetReplyDynamicVo;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The comment screen: all comments of an item, adding one, a comment's thread and replying to it. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.signIn(server);
	}

	@Test
	public void withoutATypeTheBooksCommentsAreListedAndOneIsAdded() throws Exception {
		// An article comment (commentType 2) with the same beCommentId 1 is stored first. A book
		// listing opened with no type must leave it out.
		JSONObject article = new JSONObject();
		article.put("commentType", 2);
		article.put("beCommentId", 1);
		article.put("content", "资讯1的评论");
		server.store.insert("comments", article);
		CommentActivity screen = open(new Intent().putExtra("bookId", "1"));
		awaitChildren(screen, R.id.book_info_comments, 4);
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.book_info_comments);
		assertEquals("评论(4)", text(screen, R.id.txt_title));
		// The "all comments" link is hidden on this screen.
		assertEquals(View.GONE, screen.findViewById(R.id.book_info_comentall).getVisibility());

		// Committing with an empty field only shows a toast, and the list stays at four.
		screen.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.ed_msg)).setText("很好看");
		screen.findViewById(R.id.btn_commit).performClick();
		awaitChildren(screen, R.id.book_info_comments, 5);
		assertEquals("评论(5)", text(screen, R.id.txt_title));
		// The new comment is placed first and carries the signed-in user's nickname.
		assertEquals("很好看", ((TextView) rows.getChildAt(0).findViewById(R.id.comment_info)).getText().toString());
		assertEquals("小明妈妈", ((TextView) rows.getChildAt(0).findViewById(R.id.comment_nike)).getText().toString());
		assertNotNull(server.store.find("comments", "content", "很好看"));
	}

	@Test
	public void aThreadIsRepliedToTheOneWhoRepliedOrElseTheAuthor() throws Exception {
		// With only a commentId, the reply hint names the comment's author.
		CommentActivity screen = open(new Intent().putExtra("commentId", "1"));
		awaitChildren(screen, R.id.book_info_comments, 1);
		assertEquals("回复 豆豆妈妈：", ((EditText) screen.findViewById(R.id.ed_msg)).getHint().toString());

		GetReplyDynamicVo reply = new GetReplyDynamicVo();
		// replyId 1 becomes the fatherReplyId of the answer stored below. The object travels under
		// the class's simple name as the extra key.
		reply.replyId = 1L;
		reply.userNickname = "小米爸爸";
		screen = open(new Intent().putExtra("commentId", "1").putExtra("type", 1)
				.putExtra(GetReplyDynamicVo.class.getSimpleName(), reply));
		awaitChildren(screen, R.id.reply_list, 2);
		assertEquals("回复 小米爸爸：", ((EditText) screen.findViewById(R.id.ed_msg)).getHint().toString());
		((EditText) screen.findViewById(R.id.ed_msg)).setText("谢谢推荐");
		screen.findViewById(R.id.btn_commit).performClick();
		awaitChildren(screen, R.id.reply_list, 3);
		// The new reply is added as the third row, in the form "<replier> 回复 <target>：<content>".
		assertEquals("小明妈妈 回复 小米爸爸：谢谢推荐", ((TextView) ((LinearLayout) screen.findViewById(R.id.reply_list))
				.getChildAt(2)).getText().toString());
		assertEquals("回复(3)", text(screen, R.id.reply_reply));
		assertEquals(1L, (long) server.store.find("replies", "content", "谢谢推荐").getLong("fatherReplyId"));
	}

	private static CommentActivity open(Intent intent) {
		// Callers only set the extras, and this points the intent at CommentActivity.
		intent.setClass(RuntimeEnvironment.getApplication(), CommentActivity.class);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private static String text(CommentActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the view of that id (looked up afresh, rows are rebuilt) holds count children. */
	private static void awaitChildren(final CommentActivity screen, final int id, final int count) throws Exception {
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// The view is looked up on every poll, because replaced rows can leave an earlier
				// reference stale.
				LinearLayout view = (LinearLayout) screen.findViewById(id);
				return view != null && view.getChildCount() == count;
			}
		});
	}
}
