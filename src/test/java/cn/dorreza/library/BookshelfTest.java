/*
 * Drives BookShelfActivity, whose ViewPager holds pull-to-refresh lists, one for each adapter
 * class: BookAdapter for collections, BookBorrowingAdapter for reservations and
 * BookBorrowedAdapter for loans. setUp waits until each list has the two rows seeded on the
 * server. The tests build rows from the adapters, click their buttons, confirm the DialogTip, and
 * then check both the refreshed counts and the server store. list() finds a page by switching the
 * pager, so any helper that calls it changes the current page.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.views.adapter.BookAdapter;
import cn.dorreza.library.views.adapter.BookBorrowedAdapter;
import cn.dorreza.library.views.adapter.BookBorrowingAdapter;
import cn.dorreza.library.views.controls.DialogTip;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The bookshelf: collections, reservations and loans of the signed-in parent, and what their rows do. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

	private Server server;
	private BookShelfActivity shelf;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.signIn(server);
		shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		// Each wait goes through list(), which pages through the pager, so the counts are read
		// from live adapters on every page.
		awaitCount(BookAdapter.class, 2);
		awaitCount(BookBorrowingAdapter.class, 2);
		awaitCount(BookBorrowedAdapter.class, 2);
	}

	@Test
	public void reservationsCountDownAndEachRowOpensItsBook() throws Exception {
		// Idling the main looper for 1.5 seconds of virtual time lets the countdown tick. The
		// first reservation then shows hours, minutes and seconds, with one or two spaces before
		// the seconds; the second shows days and hours.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(time(BookBorrowingAdapter.class, 0), time(BookBorrowingAdapter.class, 0).matches("4 时 5\\d 分  ?\\d+ 秒 "));
		assertEquals("1天5小时", time(BookBorrowingAdapter.class, 1));

		ListView list = list(BookAdapter.class);
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
		// The collection row at position 1 opens book "6".
		assertEquals("6", next.getStringExtra("bookId"));
	}

	@Test
	public void aReservationIsCancelledAndACollectionDropped() throws Exception {
		row(BookBorrowingAdapter.class, 0).findViewById(R.id.book_item_save).performClick();
		confirm();
		awaitCount(BookBorrowingAdapter.class, 1);
		// Cancelling reservation 2 keeps its row on the server with status 0, while dropping a
		// collection deletes the collects row for book "6".
		assertEquals(0, server.store.byId("reserves", 2).getIntValue("status"));

		row(BookAdapter.class, 0).findViewById(R.id.book_item_cancel).performClick();
		awaitCount(BookAdapter.class, 1);
		assertEquals(null, server.store.find("collects", "bookId", "6"));
	}

	@Test
	public void aLoanIsExtendedWhileExtensionsRemain() throws Exception {
		// Loan row 1 is borrow 1; after one extension its extensionNo reaches 0.
		View row = row(BookBorrowedAdapter.class, 1);
		row.findViewById(R.id.book_item_save).performClick();
		confirm();
		final JSONObject loan = server.store.byId("borrows", 1);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return loan.getIntValue("extensionNo") == 0;
			}
		});
		// Idling lets the list rebind on the main looper before a fresh row is built, so the
		// button shows the new count, 延期归还:0, and a further tap only shows a toast.
		shadowOf(Looper.getMainLooper()).idle();
		row = row(BookBorrowedAdapter.class, 1);
		assertEquals("延期归还:0", ((TextView) row.findViewById(R.id.book_item_save)).getText().toString());
		row.findViewById(R.id.book_item_save).performClick();
		assertEquals("《我爸爸》已不能延期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLostBookIsReportedAfterItsChargeIsTold() throws Exception {
		row(BookBorrowedAdapter.class, 0).findViewById(R.id.book_item_miss).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DialogTip;
			}
		});
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		// The price is stored in hundredths of the shown amount: a price of 1250 shows as 12.50 in
		// the confirmation text.
		int price = server.store.find("books", "bookId", "8").getIntValue("price");
		assertEquals("图书丢失需要从您的借阅服务扣除" + String.format("%.2f", price / 100.0) + "元。确定报失？",
				content.getText().toString());
		confirm();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return "报失成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After a lost report is confirmed, borrow 2's borrowStatus becomes 3.
		assertEquals(3, server.store.byId("borrows", 2).getIntValue("borrowStatus"));
	}

	private void confirm() throws Exception {
		// Waits for a DialogTip that is showing, so an earlier, already-dismissed dialog is never
		// clicked.
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DialogTip && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	private String time(Class<?> adapter, int position) {
		return ((TextView) row(adapter, position).findViewById(R.id.book_item_time)).getText().toString();
	}

	private View row(Class<?> adapter, int position) {
		ListView list = list(adapter);
		// Passing a null convertView builds a new row from the adapter's current data instead of
		// reusing the one on screen.
		return adapter(list).getView(position, null, list);
	}

	private void awaitCount(final Class<?> adapter, final int count) throws Exception {
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list(adapter)).getCount() == count;
			}
		});
	}

	private static BaseAdapter adapter(ListView list) {
		// The lists wrap their adapter in a HeaderViewListAdapter, so it is unwrapped to reach the
		// app's adapter; an unwrapped adapter would fail the cast.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The list of the shelf's page whose rows the adapter class makes (each page shown in turn). */
	private ListView list(Class<?> adapter) {
		// A ViewPager keeps only pages near the current one as children, so each page is made
		// current, without animation, before its children are searched.
		ViewPager pager = (ViewPager) shelf.findViewById(R.id.query_vPager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			for (int c = 0; c < pager.getChildCount(); c++) {
				ListView list = ((PullToRefreshListView) pager.getChildAt(c).findViewById(R.id.pull_refresh_list)).getRefreshableView();
				if (adapter.isInstance(adapter(list))) {
					return list;
				}
			}
		}
		// Fails the test when no page's list uses the given adapter class.
		throw new AssertionError("no page for " + adapter);
	}
}
