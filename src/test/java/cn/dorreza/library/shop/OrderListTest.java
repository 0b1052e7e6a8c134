/*
 * Checks the orders tab of the shop screen, opened on page 0 with three seeded orders. The adapter
 * puts a pull-to-refresh header at position 0, so awaitRows adds one and rowOf scans from position
 * 1, matching rows by their order id text. Actions are clicked on freshly built row views and
 * answered through Shop.confirm. Their effect is then awaited in the server's store. Paging is
 * driven through the listener the pull-to-refresh view keeps in a field. The last test fails the
 * page route and drags the list with touch events.
 */
package cn.dorreza.library.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dorreza.library.Backend;
import cn.dorreza.library.PayWebActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.views.Channel_Shopping_Cart;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.Req;
import server.Server;

/** The orders tab: paged, filtered by status from the title button, each action asks first and moves the order on. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    Server server;
    BookListActivity a;
    ListView list;

    @Before
    public void openOrders() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
        a = Screens.open(0);
        list = (ListView) Screens.orders(a).findViewById(android.R.id.list);
        // All three seeded orders must be shown before any test acts on them.
        awaitRows(3);
    }

    void awaitRows(final int n) throws Exception {
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == n + 1; // the pull-to-refresh header comes first
            }
        });
    }

    /**
     * Returns null when no row shows the id, as happens for an order that was deleted or filtered
     * out.
     */
    View rowOf(long orderId) {
        for (int pos = 1; pos < list.getAdapter().getCount(); pos++) {
            // Each call builds a new row view from the adapter, so it reflects the data at that
            // moment.
            View row = Shop.row(list, pos);
            if (Shop.text(row, R.id.tv_orderId).equals("" + orderId)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Polls the stored order rather than the screen, so it passes once the server has applied the
     * action.
     */
    void awaitStatus(final long orderId, final int status) throws Exception {
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.store.byId("orders", orderId).getIntValue("status") == status;
            }
        });
    }

    @Test
    public void openedOnOrdersTheTitleButtonFiltersByStatus() throws Exception {
        // On the orders page the title button reads filter. Clicking it leaves the cart's edit
        // label as it is and opens the status popup kept in the order channel's dlgWarnList.
        View title = a.findViewById(R.id.right_btn);
        assertEquals("筛选", Shop.text(a.getWindow().getDecorView(), R.id.right_btn));
        title.performClick();
        Channel_Shopping_Cart cart = ReflectionHelpers.getField(a, "channel_todo_buy");
        assertEquals("编辑", cart.getEdit());

        PopupWindow pop = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "channel_done_buy"), "dlgWarnList");
        assertTrue(pop.isShowing());
        ListView cates = (ListView) pop.getContentView().findViewById(R.id.warn_list);
        // Item 1 of the popup is the unpaid status, and picking it reloads the list with only
        // order 1003.
        assertEquals("待付款", cates.getAdapter().getItem(1));
        cates.performItemClick(Shop.row(cates, 1), 1, 0);
        awaitRows(1);
        assertEquals("1003", Shop.text(Shop.row(list, 1), R.id.tv_orderId));
        assertEquals("待付款", Shop.text(Shop.row(list, 1), R.id.tv_status));
    }

    @Test
    public void eachActionAsksFirstAndMovesTheOrderOn() throws Exception {
        // unpaid 1003: pay opens the payment page and the order stays unpaid; cancel cancels it
        assertEquals("取消订单", Shop.text(rowOf(1003), R.id.send_btn_1));
        // Pay is the second button on the unpaid row. After the confirm it starts the payment page
        // for 1003, and the order's status stays 1.
        Shop.click(rowOf(1003), R.id.send_btn_2);
        Shop.confirm(true);
        Intent pay = Shop.next(a);
        assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("payUrl").contains("biz/payPage?orderId=1003"));
        // Declining the cancel confirm leaves status 1, and accepting it moves the order to status
        // 6.
        Shop.click(rowOf(1003), R.id.send_btn_1);
        Shop.confirm(false);
        assertEquals(1, server.store.byId("orders", 1003).getIntValue("status"));
        Shop.click(rowOf(1003), R.id.send_btn_1);
        Shop.confirm(true);
        awaitStatus(1003, 6);

        // sent 1001: confirming receipt completes it
        assertEquals("确认收货", Shop.text(rowOf(1001), R.id.send_btn_1));
        Shop.click(rowOf(1001), R.id.send_btn_1);
        Shop.confirm(true);
        awaitStatus(1001, 4);

        // completed 1002 can be deleted
        Shop.click(rowOf(1002), R.id.send_btn_1);
        Shop.confirm(true);
        awaitRows(2);
        assertNull(server.store.byId("orders", 1002));
        assertEquals("已取消", Shop.text(rowOf(1003), R.id.tv_status));
        assertEquals("删除订单", Shop.text(rowOf(1001), R.id.send_btn_1));
    }

    @Test
    public void pullingUpAppendsPagesUntilTheLast() throws Exception {
        // Ten copies of order 1003, each with its own order time, bring the total to thirteen
        // orders.
        for (int i = 0; i < 10; i++) {
            JSONObject order = (JSONObject) server.store.byId("orders", 1003).clone();
            order.put("orderTime", "2024-06-1" + i + " 09:00:00");
            server.store.insert("orders", order);
        }
        PullToRefreshListView ptr = (PullToRefreshListView) Screens.orders(a).findViewById(R.id.buy_list);
        // The refresh listener is read from the view's field and called directly, which skips the
        // touch gestures.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
        // Pull-down reloads a first page of ten orders. Pulling up appends the other three, with
        // 1002 at position 13.
        pull.onPullDownToRefresh(ptr);
        awaitRows(10);
        pull.onPullUpToRefresh(ptr);
        awaitRows(13);
        assertEquals("1002", Shop.text(Shop.row(list, 13), R.id.tv_orderId));
        // A further pull-up finds nothing more and shows the last-page toast. The view is then
        // limited to pulling from the start, and the 13 rows plus the header stay.
        pull.onPullUpToRefresh(ptr);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return "已是最后一页".equals(Shop.toast());
            }
        });
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        assertEquals(14, list.getAdapter().getCount());
    }

    @Test
    public void aFailedNextPageLeavesTheListAsItWas() throws Exception {
        // Set inside the route, so the wait knows the page request was made before it checks that
        // the pull has ended.
        final boolean[] asked = new boolean[1];
        // From here on, every page request fails.
        server.route("biz/getHasShoppingList", new Server.Route() {
            public Object handle(Req req) {
                asked[0] = true;
                throw new IllegalStateException("the backend is down");
            }
        });
        // the user scrolls to the end, pulls the list up past it and lets go
        final PullToRefreshListView ptr = (PullToRefreshListView) Screens.orders(a).findViewById(R.id.buy_list);
        // Scrolling by the list's height ten times brings its end into view, so an upward drag
        // counts as a pull for more.
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(list.getHeight());
        }
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position at x 100: press at 300, move to 280, then to 0,
        // and release. That is an upward drag of 300 pixels.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 280}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return asked[0] && (Integer) ReflectionHelpers.getField(ptr, "mState") == 0; // the pull has ended
            }
        });
        // After the failed request, the list still holds its three orders plus the header.
        assertEquals(4, list.getAdapter().getCount());
    }
}
