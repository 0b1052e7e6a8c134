/*
 * Checks the order detail screen as the order list opens it through Screens.detail. loaded waits
 * until the given list has an adapter, because the detail and logistics arrive asynchronously, and
 * then returns that list. One test reads every field of order 1001 and its three logistics
 * entries. The other opens after-sale from order 1002's book row and checks the request the form
 * receives.
 */
package cn.dorreza.library.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.dorreza.library.Backend;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.shop.ReturnGoodsRequestResponseVo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** An order's detail: goods, freight, total, address, message, express number, status and the logistics timeline. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * Runs before each test. The server is not kept, since these tests only read the screens it
     * feeds.
     */
    @Before
    public void signIn() throws Exception {
        Server server = Backend.start();
        Backend.signIn(server);
    }

    /**
     * The view is looked up again after the wait, so the list returned is the one in the layout
     * once loaded.
     */
    static ListView loaded(final View v, final int id) throws Exception {
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) v.findViewById(id)).getAdapter() != null;
            }
        });
        return (ListView) v.findViewById(id);
    }

    @Test
    public void showsTheOrderWithItsLogistics() throws Exception {
        View v = Screens.detail(1001).getWindow().getDecorView();
        ListView logistics = loaded(v, R.id.list_logistics);
        assertEquals("1001", Shop.text(v, R.id.tv_order_id));
        // The freight line joins the delivery name and 1200. The total is goods 2150 plus freight
        // 1200.
        assertEquals("顺丰快递  " + Utils.formatMoney(1200), Shop.text(v, R.id.send_price));
        assertEquals(Utils.formatMoney(2150 + 1200), Shop.text(v, R.id.totol_price));
        assertEquals("王芳", Shop.text(v, R.id.txt_name));
        assertEquals("北京市北京市海淀区中关村大街1号", Shop.text(v, R.id.txt_addr));
        assertEquals("请尽快发货", Shop.text(v, R.id.txt_msg));
        assertEquals("SF1234567890", Shop.text(v, R.id.order_id));
        assertEquals("待收货", Shop.text(v, R.id.logistics_status));
        assertEquals(1, ((ListView) v.findViewById(R.id.lv_books)).getAdapter().getCount());
        assertEquals(3, logistics.getAdapter().getCount());
        // Order 1001 offers no after-sale, so its book row hides the operate button.
        assertEquals(View.GONE, Shop.row((ListView) v.findViewById(R.id.lv_books), 0).findViewById(R.id.btn_oper).getVisibility());
    }

    @Test
    public void afterSaleFromTheDetailOpensTheRequestForTheOrder() throws Exception {
        OrderDetailActivity a = Screens.detail(1002);
        ListView books = loaded(a.getWindow().getDecorView(), R.id.lv_books);
        View row = Shop.row(books, 0);
        assertEquals("申请售后", Shop.text(row, R.id.btn_oper));
        Shop.click(row, R.id.btn_oper);
        Intent form = Shop.next(a);
        ReturnGoodsRequestResponseVo vo = (ReturnGoodsRequestResponseVo) form.getSerializableExtra("ReturnGoodsRequestResponseVo");
        // The request names order 1002, book 102 and that book's copy count of 2 from the order.
        assertEquals(Long.valueOf(1002), vo.orderId);
        assertEquals(Long.valueOf(102), vo.goodsId);
        assertEquals(2, vo.goodsNo);
    }
}
