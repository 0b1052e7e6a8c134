/*
 * Tests the borrowing-service screens against Backend's server: PayListActivity for the balance
 * and low-balance tip, PayListActivityDetail for the bills, also with the server stopped, and
 * PayWebActivity with the WebInterface it exposes under the name FFAndroid. openService returns
 * only once the balance text is filled in, which is also when a tip may appear. The top-up test
 * follows one path: tap top-up, a payment row is created, the payment URL starts the web page, the
 * bridge asks for WeChat pay, and the callback URL finishes the page while the balance stays at
 * 5000.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.dorreza.library.common.WebInterface;
import cn.dorreza.library.shop.BookListActivity;
import cn.dorreza.library.views.controls.DialogTip;
import server.Server;

/** The borrowing service: balance and its low-balance tip, bills, and the payment page, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BorrowServiceTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    /**
     * Waits until txt_money holds any text, marking the end of the first load.
     */
    private PayListActivity openService() throws Exception {
        final PayListActivity activity = Robolectric.buildActivity(PayListActivity.class).setup().get();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.txt_money)).getText().length() > 0;
            }
        });
        return activity;
    }

    /**
     * Exact row count, so a list still holding its rows from before a reload does not satisfy the
     * condition early.
     */
    private static void awaitBills(final ListView list, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void showsTheBalanceAndTheBills() throws Exception {
        PayListActivity activity = openService();
        // Baby 1, the default, has a babyBalance of 5000, which is shown as 50.00; at that balance
        // no tip appears.
        assertEquals("50.00", ((TextView) activity.findViewById(R.id.txt_money)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogTip);

        activity.findViewById(R.id.right_btn).performClick();
        Intent bills = shadowOf(activity).getNextStartedActivity();
        PayListActivityDetail detail = Robolectric.buildActivity(PayListActivityDetail.class, bills).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.pay_list);
        awaitBills(list, 3);
        TextView money = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bill_count);
        // Bill amounts are shown with one decimal, as "-25.0", unlike the two-decimal balance.
        assertEquals("-25.0", money.getText().toString());
    }

    @Test
    public void billsFallBackToTheLastOnesWhenTheServerIsAway() throws Exception {
        PayListActivityDetail detail = Robolectric.buildActivity(PayListActivityDetail.class).setup().get();
        awaitBills((ListView) detail.findViewById(R.id.pay_list), 3);
        // With the server stopped, the second screen must get its 3 bills from data kept from the
        // first load.
        server.stop();

        PayListActivityDetail again = Robolectric.buildActivity(PayListActivityDetail.class).setup().get();
        awaitBills((ListView) again.findViewById(R.id.pay_list), 3);
    }

    @Test
    public void lowBalanceShowsTheTipThatLeadsToTopUp() throws Exception {
        // Making baby 2 the default gives a balance shown as 3.00, which brings up the low-balance
        // tip on load.
        server.store.byId("babies", 1).put("isDefault", false);
        server.store.byId("babies", 2).put("isDefault", true);
        PayListActivity activity = openService();
        assertEquals("3.00", ((TextView) activity.findViewById(R.id.txt_money)).getText().toString());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("借悦服务余额不足，借悦图书已被限制使用", ((TextView) tip.findViewById(R.id.title)).getText().toString());
        tip.findViewById(R.id.btn_confirm).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
        // The top-up is started for a result and carries the default baby's id, "2".
        assertEquals("2", pay.getStringExtra("babyId"));
    }

    @Test
    public void topUpOpensThePaymentPageAndStaysUnpaid() throws Exception {
        final PayListActivity activity = openService();
        activity.findViewById(R.id.txt_change).performClick();
        // the stand-in keeps the payment before it answers: wait for the answer's screen
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        // Exactly one payment row exists once the top-up has been answered.
        assertEquals(1, server.store.table("payments").size());
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        String url = pay.getStringExtra("payUrl");
        // The URL is built from the server's base URL, the pay/page path and the new payment's id.
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/page?paymentId="));

        final PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, pay).setup().get();
        WebView web = (WebView) page.findViewById(R.id.pay_web);
        ShadowWebView shadow = shadowOf(web);
        // The page adds &isSupportWechatPay=1 to the URL it was given before loading it.
        assertEquals(url + "&isSupportWechatPay=1", shadow.getLastLoadedUrl());

        // WeChat pay from the page's script runs on the bridge thread: without WeChat a tip shows
        final WebInterface bridge = (WebInterface) shadow.getJavascriptInterface("FFAndroid");
        // The bridge call is made on a separate thread. join() and then idling the main looper
        // make sure anything it posts to the UI thread has run before the dialog is read.
        Thread js = new Thread(new Runnable() {
            public void run() {
                bridge.weixinpay("{}");
            }
        });
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您未安装微信客户端", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        // with WeChat installed the request goes out, and nothing gets paid
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        bridge.weixinpay(new JSONObject().fluentPut("appid", "a").fluentPut("partnerid", "p").fluentPut("prepayid", "x")
                .fluentPut("package", "Sign=WXPay").fluentPut("noncestr", "n").fluentPut("timestamp", "1")
                .fluentPut("sign", "s").toJSONString());
        // Sending the WeChat request leaves the payment marked unpaid.
        assertFalse(server.store.table("payments").getJSONObject(0).getBooleanValue("paid"));

        // the page's way back ends the payment screen
        assertFalse(page.isFinishing());
        // The callback URL is fed straight to the WebViewClient as if the page had navigated
        // there; this finishes the screen, and baby 1's balance stays at 5000.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "mobile/callback.action?paymentId=1");
        assertTrue(page.isFinishing());
        assertEquals(5000, server.store.byId("babies", 1).getIntValue("babyBalance"));
    }

    @Test
    public void pageBridgeOpensTheAppsScreensAndCloses() throws Exception {
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class,
                new Intent().putExtra("payUrl", server.baseUrl() + "pay/page?paymentId=1")).setup().get();
        // The page here is built only from a payUrl, and the bridge methods are called directly on
        // the test thread.
        WebInterface bridge = (WebInterface) shadowOf((WebView) page.findViewById(R.id.pay_web)).getJavascriptInterface("FFAndroid");
        bridge.gotoShoppingCart();
        assertEquals(BookListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        bridge.gotoBookDetail("3");
        Intent book = shadowOf(page).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("3", book.getStringExtra("bookId"));
        // ToWebSite opens WebActivity and passes the URL unchanged in the "url" extra.
        bridge.ToWebSite("http://127.0.0.1/a");
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a", web.getStringExtra("url"));
        bridge.h5Finish();
        assertTrue(page.isFinishing());
    }
}
