/*
 * Checks the checkout screen built from the intent Screens.checkout returns after buying the whole
 * seeded cart. The first test reads the default freight of 1200 added to the goods total. It then
 * picks the second delivery way, which sets freight to 800, places the order and follows it to the
 * payment page and the stored order. The second test empties the address table first, so buying is
 * refused until an address is added and the edit screen's result is delivered back.
 */
package cn.dorreza.library.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.dorreza.library.Backend;
import cn.dorreza.library.PayWebActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** Checkout: the address, the delivery with its freight, the amount to pay, then the order and its payment page. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * The goods total of the seeded cart in hundredths: 23.00 once plus 29.00 twice, which is
     * 8100.
     */
    static final int GOODS = 2300 + 2 * 2900;
    Server server;

    @Before
    public void signIn() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    @Test
    public void chosenDeliveryIsPricedAndTheOrderGoesToPayment() throws Exception {
        final BuyGoodsActivity a = Robolectric.buildActivity(BuyGoodsActivity.class, Screens.checkout()).setup().get();
        View v = a.getWindow().getDecorView();
        assertEquals("王芳", Shop.text(v, R.id.txt_name));
        assertEquals(Utils.formatMoney(GOODS), Shop.text(v, R.id.total_price));
        assertEquals(Utils.formatMoney(1200), Shop.text(v, R.id.txt_sendprice));
        // The amount to pay is goods plus freight: 8100 + 1200 = 9300.
        assertEquals(Utils.formatMoney(GOODS + 1200), Shop.text(v, R.id.item_price));

        // Opening the delivery picker shows a dialog, held in the activity's dlg, whose three ways
        // load asynchronously.
        Shop.click(v, R.id.lyout_sendandprice);
        final ListView ways = (ListView) a.dlg.findViewById(R.id.slot_1);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return ways.getAdapter() != null && ways.getAdapter().getCount() == 3;
            }
        });
        // Choosing row 1 and confirming sets that way and its freight of 800, so the amount
        // becomes 8100 + 800 = 8900.
        ways.performItemClick(Shop.row(ways, 1), 1, 0);
        a.dlg.findViewById(R.id.btn_ok).performClick();
        assertEquals("中通快递", Shop.text(v, R.id.txt_sendname));
        assertEquals(Utils.formatMoney(GOODS + 800), Shop.text(v, R.id.item_price));

        ((EditText) v.findViewById(R.id.ed_msg)).setText("周末送到");
        // Buying places the order, finishes the screen with RESULT_OK and starts the payment page.
        Shop.click(v, R.id.btn_buy);
        Intent pay = Shop.next(a);
        assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The store is seeded with three orders (the second test checks this count), so the new
        // order sits at index 3.
        JSONObject order = (JSONObject) server.store.table("orders").get(3);
        // The payment URL names the new order's id.
        assertTrue(pay.getStringExtra("payUrl").contains("orderId=" + order.getLongValue("id")));
        // The order is stored with status 1, the chosen freight and the typed message. The cart is
        // emptied on the server.
        assertEquals(1, order.getIntValue("status"));
        assertEquals(800, order.getIntValue("freight"));
        assertEquals("周末送到", order.getString("message"));
        assertEquals(0, server.store.table("cart").size());
    }

    @Test
    public void withoutAnAddressBuyingAsksForOneAndAnAddedOneIsUsed() throws Exception {
        // With no addresses, the screen shows its add-address row instead of an address.
        server.store.table("addresses").clear();
        BuyGoodsActivity a = Robolectric.buildActivity(BuyGoodsActivity.class, Screens.checkout()).setup().get();
        final View v = a.getWindow().getDecorView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_add_addr).getVisibility());
        // Buying without an address is refused with a toast and places no order, so the orders
        // table keeps its three seeded rows.
        Shop.click(v, R.id.btn_buy);
        assertEquals("请添加收货地址", Shop.toast());
        assertEquals(3, server.store.table("orders").size());

        Shop.click(v, R.id.layout_add_addr);
        Intent add = Shop.next(a);
        assertEquals(EditAddrGoodsActivity.class.getName(), add.getComponent().getClassName());
        // The edit screen is never run. The test inserts the address that screen would have saved,
        // then delivers RESULT_OK so the checkout reloads its addresses.
        JSONObject addr = new JSONObject();
        addr.put("userId", 1);
        addr.put("consignee", "李雷");
        addr.put("phone", "13900000001");
        addr.put("provinceId", "310000");
        addr.put("cityId", "310100");
        addr.put("districtId", "310104");
        addr.put("address", "衡山路2号");
        addr.put("isDefault", true);
        server.store.insert("addresses", addr);
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent());
        // The reload answers asynchronously, and the address layout turning visible marks it done.
        // The shown text joins province, city, district and street.
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return v.findViewById(R.id.layout_addr).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("上海市上海市徐汇区衡山路2号", Shop.text(v, R.id.txt_addr));
    }
}
