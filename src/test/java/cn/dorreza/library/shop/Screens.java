/*
 * Builds the shop screens the way a user reaches them, reading the cart and order channels out of
 * BookListActivity's private fields by reflection. open starts that activity on a given page.
 * checkout and detail each wait for a list to load, then click through it. checkout returns the
 * intent the cart started. detail builds the detail activity from the intent the order list
 * started.
 */
package cn.dorreza.library.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.dorreza.library.R;
import cn.dorreza.library.views.Channel_Order_List;
import cn.dorreza.library.views.Channel_Shopping_Cart;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The shop screens as a user reaches them: the cart and order tabs, checkout, an order's detail. */
class Screens {

    static BookListActivity open(int page) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class);
        // Callers use page 0 for the orders tab and page 1 for the cart.
        i.putExtra("page", page);
        return Robolectric.buildActivity(BookListActivity.class, i).setup().get();
    }

    static View cart(BookListActivity a) {
        // The channels are found by field name through reflection, so renaming those fields breaks
        // these helpers.
        return ((Channel_Shopping_Cart) ReflectionHelpers.getField(a, "channel_todo_buy")).getView();
    }

    static View orders(BookListActivity a) {
        return ((Channel_Order_List) ReflectionHelpers.getField(a, "channel_done_buy")).getView();
    }

    /** The cart with every row checked, bought: the checkout screen it opens. */
    static Intent checkout() throws Exception {
        BookListActivity a = open(1);
        final ListView list = (ListView) cart(a).findViewById(R.id.buy_list);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both seeded rows must have loaded before check-all, or the checkout would carry
                // fewer goods.
                return list.getAdapter().getCount() == 2;
            }
        });
        Shop.click(cart(a), R.id.cb_choose);
        Shop.click(cart(a), R.id.btn_buy);
        Intent i = Shop.next(a);
        assertEquals(BuyGoodsActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The order's detail screen as the order list opens it. */
    static OrderDetailActivity detail(long orderId) throws Exception {
        BookListActivity a = open(0);
        final ListView list = (ListView) orders(a).findViewById(android.R.id.list);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                // A count above one means at least one order besides the pull-to-refresh header.
                return list.getAdapter().getCount() > 1;
            }
        });
        // Rows start at 1, past the header. Clicking a matching row makes the list start the
        // detail screen.
        for (int pos = 1; pos < list.getAdapter().getCount(); pos++) {
            View row = Shop.row(list, pos);
            if (Shop.text(row, R.id.tv_orderId).equals("" + orderId)) {
                list.performItemClick(row, pos, 0);
            }
        }
        // setup runs the activity through create, start and resume, so the detail screen begins
        // loading as soon as it is returned.
        return Robolectric.buildActivity(OrderDetailActivity.class, Shop.next(a)).setup().get();
    }
}
