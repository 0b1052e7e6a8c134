/*
 * Checks the cart tab of the shop screen against the server's seeded cart of two rows. openCart
 * builds the screen, takes the cart view and waits until both rows have loaded, and each test then
 * acts on that view. Totals are compared through Utils.formatMoney in hundredths, so 2300 is
 * 23.00. Server-side changes are awaited in the store, because the app's calls answer
 * asynchronously.
 */
package cn.dorreza.library.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.dorreza.library.Backend;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.shop.UpdateOrderResponseVo;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/** The cart tab: checked rows make the total, counts go to the server, deleting asks first, buying checks out. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    Server server;
    /**
     * Kept so a test can drive the activity's lifecycle, as the last test does to leave the cart.
     */
    ActivityController<BookListActivity> screen;
    BookListActivity a;
    View cart;
    ListView list;

    @Before
    public void openCart() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
        screen = Robolectric.buildActivity(BookListActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class)).setup();
        a = screen.get();
        cart = Screens.cart(a);
        list = (ListView) cart.findViewById(R.id.buy_list);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                // The seeded cart has two rows, so this waits until both have arrived.
                return list.getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void totalIsOfTheCheckedRowsAndCountsGoToTheServer() throws Exception {
        // seed cart: 好饿的毛毛虫 1 × 23.00, 小蓝和小黄 2 × 29.00
        assertEquals(Utils.formatMoney(0), Shop.text(cart, R.id.item_price));
        // With nothing checked, the total is zero and the buy button is disabled.
        assertEquals(false, cart.findViewById(R.id.btn_buy).isEnabled());
        // Checking row 0 adds 1 × 2300. The buy label counts checked rows, not copies.
        Shop.click(Shop.row(list, 0), R.id.item_state);
        assertEquals(Utils.formatMoney(2300), Shop.text(cart, R.id.item_price));
        assertEquals("购买(1)", Shop.text(cart, R.id.btn_buy));

        Shop.click(cart, R.id.cb_choose);
        // Check-all adds row 1, so the total is 2300 + 2 × 2900 = 8100, and the label shows two
        // rows.
        assertEquals(Utils.formatMoney(2300 + 2 * 2900), Shop.text(cart, R.id.item_price));
        assertEquals("购买(2)", Shop.text(cart, R.id.btn_buy));

        // Minus on row 1 drops its count to 1 at once, so the total falls by 2900 to 5200 before
        // the server answers. The wait then checks the store for goods 106 at count 1.
        Shop.click(Shop.row(list, 1), R.id.btn_sub);
        assertEquals(Utils.formatMoney(2300 + 2900), Shop.text(cart, R.id.item_price));
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.store.find("cart", "goodsId", "106").getIntValue("goodsNo") == 1;
            }
        });
        // a count of one stays one
        Shop.click(Shop.row(list, 1), R.id.btn_sub);
        // The total still reads 5200 after the second minus.
        assertEquals(Utils.formatMoney(2300 + 2900), Shop.text(cart, R.id.item_price));
    }

    @Test
    public void deletingCheckedRowsNeedsAConfirm() throws Exception {
        // The title button switches the cart into editing. Its label then reads done, and the buy
        // button becomes delete with the checked count.
        a.findViewById(R.id.right_btn).performClick();
        assertEquals("完成", Shop.text(a.getWindow().getDecorView(), R.id.right_btn));
        Shop.click(Shop.row(list, 1), R.id.item_state);
        assertEquals("删除(1)", Shop.text(cart, R.id.btn_buy));

        // The first confirm is cancelled and deletes nothing. Only the second, accepted confirm
        // removes row 1.
        Shop.click(cart, R.id.btn_buy);
        Shop.confirm(false);
        Shop.click(cart, R.id.btn_buy);
        Shop.confirm(true);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // Only goods 102 is left on the server, which is the row that was not checked.
        assertEquals(1, server.store.table("cart").size());
        assertEquals("102", ((JSONObject) server.store.table("cart").get(0)).getString("goodsId"));
    }

    @Test
    public void buyingTheCheckedRowsOpensCheckout() throws Exception {
        // Screens.checkout buys with every row checked, so the order carries both rows and the
        // 8100 goods total. The delivery and consignee come from the server's defaults.
        UpdateOrderResponseVo vo = (UpdateOrderResponseVo) Screens.checkout().getSerializableExtra("UpdateOrderResponseVo");
        assertEquals(2, vo.goodsList.size());
        assertEquals(2300 + 2 * 2900, vo.total);
        assertEquals("顺丰快递", vo.deliverName);
        assertEquals("王芳", vo.receivingVo.consignee);
    }

    @Test
    public void checkoutOpensThoughTheCartIsLeftBeforeTheOrderAnswers() throws Exception {
        Shop.click(cart, R.id.cb_choose);
        Shop.click(cart, R.id.btn_buy);
        // The activity is destroyed right after buy is pressed, before the order call can answer.
        // The test checks that checkout is still started from it.
        screen.pause().stop().destroy();
        assertEquals(BuyGoodsActivity.class.getName(), Shop.next(a).getComponent().getClassName());
    }
}
