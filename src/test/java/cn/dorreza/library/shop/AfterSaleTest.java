/*
 * Drives the after-sale flow against the server that signIn sets up for each test. exchangeForm
 * goes from order 1002's detail to the request form. It checks that the address block follows the
 * return or exchange choice and that an empty submit is refused, then fills in a reason and a
 * count. requestExchange submits that form and returns the intent of the follow-up screen. The
 * first test builds that screen to check the stored request and the save of the courier number.
 * The second test makes the submit route fail and checks that the form stays open.
 */
package cn.dorreza.library.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.dorreza.library.Backend;
import cn.dorreza.library.R;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Req;
import server.Server;

/** After-sale: the request form (an exchange asks where to send the book), then following it and the courier number. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleTest {
    /**
     * Set before each test, then used two ways: its store is read to check what the app sent, and
     * its routes are replaced to make a call fail.
     */
    Server server;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every screen here is built after sign-in.
        server = Backend.start();
        Backend.signIn(server);
    }

    /** The request form for one copy of 好饿的毛毛虫 from order 1002, filled in for an exchange. */
    ReturnGoodsActivity exchangeForm() throws Exception {
        // Row 0 of order 1002 is the book the method comment names, and its operate button opens
        // the request form.
        OrderDetailActivity detail = Screens.detail(1002);
        final ListView books = (ListView) detail.findViewById(R.id.lv_books);
        // The book list fills asynchronously, so the row is read only once an adapter is set.
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return books.getAdapter() != null;
            }
        });
        Shop.click(Shop.row(books, 0), R.id.btn_oper);
        // Robolectric does not start the activity on its own, so the form is built from the intent
        // the detail screen started.
        ReturnGoodsActivity a = Robolectric.buildActivity(ReturnGoodsActivity.class, Shop.next(detail)).setup().get();
        View v = a.getWindow().getDecorView();
        // The address block shows when the form opens, hides when return is picked and shows again
        // for exchange, so the radio buttons drive it.
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_addr).getVisibility());
        ((RadioButton) v.findViewById(R.id.rb_return)).setChecked(true);
        assertEquals(View.GONE, v.findViewById(R.id.layout_addr).getVisibility());
        ((RadioButton) v.findViewById(R.id.rb_change)).setChecked(true);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_addr).getVisibility());
        // The address and phone come prefilled from the seeded account data.
        assertEquals("北京市北京市海淀区中关村大街1号", Shop.text(v, R.id.txt_addr));
        assertEquals("13800000000", Shop.text(v, R.id.ed_phone));

        // With no reason filled in, submitting is refused with a toast and no next screen starts.
        // The reason and a count of 1 are set after this.
        Shop.click(v, R.id.btn_commit);
        assertEquals("请填写退货原因", Shop.toast());
        ((EditText) v.findViewById(R.id.ed_info)).setText("书页破损");
        ((EditText) v.findViewById(R.id.ed_num)).setText("1");
        return a;
    }

    /** Requests the exchange; gives the screen that follows it. */
    Intent requestExchange() throws Exception {
        ReturnGoodsActivity a = exchangeForm();
        // This second submit is complete, so it goes to the server. The form then finishes and
        // starts the follow-up screen, and Shop.next waits for its intent.
        Shop.click(a.getWindow().getDecorView(), R.id.btn_commit);
        Intent follow = Shop.next(a);
        assertTrue(a.isFinishing());
        return follow;
    }

    @Test
    public void anExchangeIsRequestedAndFollowedUntilTheParcelIsSent() throws Exception {
        Intent follow = requestExchange();
        // The follow-up intent carries the new request's id as a string, which is parsed to look
        // the request up in the returns table.
        JSONObject request = server.store.byId("returns", Long.parseLong(follow.getStringExtra("returnGoodsId")));
        // The form chose exchange, which is stored as returnType 1, and goodsNo matches the count
        // typed in.
        assertEquals(1, request.getIntValue("returnType"));
        assertEquals(1, request.getIntValue("goodsNo"));

        final ReturnGoodsSuccessActivity a = Robolectric.buildActivity(ReturnGoodsSuccessActivity.class, follow).setup().get();
        final View v = a.getWindow().getDecorView();
        // The screen loads the request asynchronously, and the loading layout going GONE marks the
        // data as shown.
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return v.findViewById(R.id.layout_load_total).getVisibility() == View.GONE;
            }
        });
        assertEquals("待寄回", Shop.text(v, R.id.txt_status));
        assertEquals("换书", Shop.text(v, R.id.txt_way));
        assertTrue(Shop.text(v, R.id.txt_return_addr).contains("童书馆售后部"));
        // While the parcel waits to be sent back, the address and courier fields are shown and
        // editable.
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_addr).getVisibility());
        assertTrue(v.findViewById(R.id.ed_send_id).isEnabled());

        // Saving with no courier company is refused with a toast, and the screen stays open.
        Shop.click(v, R.id.btn_save);
        assertEquals("请填写快递公司", Shop.toast());
        assertFalse(a.isFinishing());
        ((EditText) v.findViewById(R.id.ed_send_name)).setText("顺丰快递");
        ((EditText) v.findViewById(R.id.ed_send_id)).setText("SF5550001");
        // With both fields set, the save goes to the server, and the screen finishes once the
        // server answers.
        Shop.click(v, R.id.btn_save);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // Status 4 and the typed courier number are read from the request fetched before the save,
        // after the screen has finished.
        assertEquals(4, request.getIntValue("status"));
        assertEquals("SF5550001", request.getString("deliverNo"));
    }

    @Test
    public void aRequestTheServerFailsIsToldAndTheFormStays() throws Exception {
        final ReturnGoodsActivity a = exchangeForm();
        // The route is replaced only after the form is built, so loading the detail and the form
        // still works and only the submit fails.
        server.route("biz/returnGoods", new Server.Route() {
            public Object handle(Req req) {
                throw new IllegalStateException("the backend is down");
            }
        });
        Shop.click(a.getWindow().getDecorView(), R.id.btn_commit);
        // The failure reaches the UI asynchronously, so the test waits for the network-error toast
        // instead of reading it at once.
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return "网络异常，请稍后重试".equals(Shop.toast());
            }
        });
        // After the failed submit the form stays open, so the user can send it again.
        assertFalse(a.isFinishing());
    }
}
