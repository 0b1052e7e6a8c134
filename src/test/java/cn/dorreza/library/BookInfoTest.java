/*
 * Tests the detail screen for bookId "1" against Backend's server. setUp waits until the loading
 * layout is gone, so every test starts from loaded data. The tests check the shown texts; that
 * labels, related books, the guide and the comments start the expected screens with their extras;
 * the collect toggle and comment count; reserving with and without the borrowing service; and the
 * cart popup. Each next() call consumes one started intent, so the calls must follow the clicks in
 * the same order.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.net.bean.Practice;
import cn.dorreza.library.views.controls.DialogPopToCart;
import cn.dorreza.library.views.controls.DialogTip;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** The book detail: the book, its labels, related books and comments, collect, reserve, the guide, buying. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoTest {

	private Server server;
	/**
	 * Built in setUp with the bookId extra "1"; each test uses this loaded instance.
	 */
	private BookInfoActivity detail;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.signIn(server);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("bookId", "1");
		detail = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// layout_load_total turning GONE is the signal that the book's data has arrived
				// and been bound.
				return detail.findViewById(R.id.layout_load_total).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void theBookShowsAndItsPartsOpenTheirScreens() throws Exception {
		assertEquals("猜猜我有多爱你", text(R.id.book_info_title));
		// These come from the seeded book: 27 reads and 3 copies available. The comment count is
		// 4, yet only 3 comment views are shown inline.
		assertEquals("阅读27次\n可借数量：3本", text(R.id.book_info_txt));
		assertEquals("评论：4", text(R.id.book_info_count));
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.book_info_comments)).getChildCount());

		AdapterView<?> labels = (AdapterView<?>) detail.findViewById(R.id.book_item_cates);
		assertEquals(2, labels.getAdapter().getCount());
		labels.performItemClick(null, 0, 0);
		// The first label starts a search; the intent is consumed here, so the next next() call
		// sees the related-book click.
		assertEquals(SearchResultActivity.class.getName(), next().getComponent().getClassName());

		AdapterView<?> related = (AdapterView<?>) detail.findViewById(R.id.book_info_grid);
		assertTrue(related.getAdapter().getCount() > 0);
		related.performItemClick(null, 0, 0);
		Intent book = next();
		assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
		// The related book's id must name a real row in the store, not just any string.
		assertNotNull(server.store.find("books", "bookId", book.getStringExtra("bookId")));

		detail.findViewById(R.id.book_info_detail).performClick();
		Intent guide = next();
		assertEquals(TipActivity.class.getName(), guide.getComponent().getClassName());
		// The detail button passes a Practice whose practiceId is "1" to TipActivity.
		assertEquals("1", ((Practice) guide.getSerializableExtra("Practice")).practiceId);

		detail.findViewById(R.id.book_info_comentall).performClick();
		Intent all = next();
		assertEquals(CommentActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getStringExtra("bookId"));
	}

	@Test
	public void collectingTogglesAndACommentCountsAtOnce() throws Exception {
		detail.findViewById(R.id.book_info_collection).performClick();
		// The reply arrives asynchronously, so the test waits for the label text: 收藏 becomes 取消收藏
		// and then switches back on the second tap.
		awaitText(R.id.book_info_collection, "取消收藏");
		detail.findViewById(R.id.book_info_collection).performClick();
		awaitText(R.id.book_info_collection, "收藏");

		((EditText) detail.findViewById(R.id.ed_msg)).setText("一起读");
		detail.findViewById(R.id.btn_commit).performClick();
		// The count goes from 4 to 5 after one submitted comment, without reopening the screen.
		awaitText(R.id.book_info_count, "评论：5");
	}

	@Test
	public void aReaderWithTheServiceReservesAndSeesTheGuideOnce() throws Exception {
		detail.findViewById(R.id.book_info_borrow).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// The store starts with 2 reserves, as the next test confirms, so a count of 3
				// means exactly one reservation was made.
				return server.store.table("reserves").size() == 3;
			}
		});
		final FrameLayout content = (FrameLayout) detail.findViewById(android.R.id.content);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// The guide is shown as an ImageView appended last to android.R.id.content;
				// tapping it must leave only the original child.
				return content.getChildAt(content.getChildCount() - 1) instanceof ImageView;
			}
		});
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertEquals(1, content.getChildCount());

		detail.findViewById(R.id.book_info_borrow).performClick();
		// A second tap asks about the existing reservation, with its count and title, instead of
		// reserving again at once.
		assertEquals("您已经预约1本《猜猜我有多爱你》，是否继续预约？", dialogTitle());
	}

	@Test
	public void aReaderWithoutTheServiceIsOfferedIt() throws Exception {
		// Setting babyStatus to 3 on every baby leaves the signed-in child without the service,
		// which the dialog title then states.
		for (Object baby : server.store.table("babies")) {
			((JSONObject) baby).put("babyStatus", 3);
		}
		detail.findViewById(R.id.book_info_borrow).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DialogTip;
			}
		});
		assertEquals("该宝宝未开通借悦服务，暂时无法预约图书。马上去开通借悦服务？", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(PayWebActivity.class.getName(), next().getComponent().getClassName());
		// Confirming opens the payment screen, and the reserves table keeps its 2 seeded rows.
		assertEquals(2, server.store.table("reserves").size());
	}

	@Test
	public void theBookIsPutInTheCart() throws Exception {
		detail.findViewById(R.id.right_btn).performClick();
		// The cart popup is shown synchronously on click, so it is read without waiting.
		DialogPopToCart popup = (DialogPopToCart) ShadowDialog.getLatestDialog();
		assertEquals("猜猜我有多爱你", ((TextView) popup.findViewById(R.id.pup_book_info_title)).getText().toString());
		popup.findViewById(R.id.btn_buy_now).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// Buying closes the popup once the request is done; the shop list is then named by
				// string.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("cn.dorreza.library.shop.BookListActivity", next().getComponent().getClassName());
	}

	private String dialogTitle() {
		// Reads the title of the latest dialog; with no dialog shown, this call fails with an
		// exception.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	private Intent next() {
		// Pops the next started intent, or returns null if none is left; an intent can be read
		// only once.
		return shadowOf(detail).getNextStartedActivity();
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private void awaitText(final int id, final String text) throws Exception {
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(id));
			}
		});
	}
}
