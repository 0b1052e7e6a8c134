/*
 * Exposes native actions to JavaScript running in a WebView. The page can open the shopping-cart
 * list, a book's detail screen or another web page, close the hosting activity, or start a WeChat
 * payment. Each bridge method uses the activity passed to the constructor to launch screens or to
 * finish itself. The WeChat API object is created and registered once per instance and reused by
 * weixinpay.
 */
package cn.dorreza.library.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.WebActivity;
import cn.dorreza.library.shop.BookListActivity;
import cn.dorreza.library.views.controls.DialogTip;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInterface {

    public final static String MALL = "mall";
    public final static String Tag = "FFAndroid";

    /**
     * This is the hosting activity, used to start each screen and to finish on h5Finish.
     */
    private Activity mContext;

    IWXAPI msgApi;

	 /** Instantiate the interface and set the context */
    public WebInterface(Activity c) {
        mContext = c;

        msgApi = WXAPIFactory.createWXAPI(mContext, null);
        msgApi.registerApp("WECHAT_APP_ID");
    }

    @JavascriptInterface
    public void gotoShoppingCart() {
        Intent i = new Intent(mContext, BookListActivity.class);
        mContext.startActivity(i);
    }

    @JavascriptInterface
    public void gotoBookDetail(String id) {
        Intent i = new Intent(mContext, BookInfoActivity.class);
        // The id from the page is passed through as given under the "bookId" extra.
        i.putExtra("bookId", id);
        mContext.startActivity(i);
    }

    @JavascriptInterface
    public void h5Finish() {
        mContext.finish();
    }

    @JavascriptInterface
    public void ToWebSite(String url) {
        Intent i = new Intent(mContext, WebActivity.class);
        i.putExtra("url", url);
        mContext.startActivity(i);
    }
	
    @JavascriptInterface
    public void weixinpay(String responseString) {
       // The request is built before the install check, but it is filled and sent only when WeChat
       // is installed.
       PayReq request = new PayReq();

        // Without WeChat installed, shows a one-button tip and sends no request. The page calls
        // in on the WebView's bridge thread, so the tip is built on the UI thread.
        if (!msgApi.isWXAppInstalled()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogTip dlg = new DialogTip(mContext, "您未安装微信客户端", "请从应用市场下载微信客户端\n或者尝试其他支付方式");
                    dlg.btn_cancel.setVisibility(View.GONE);
                    dlg.show();
                }
            });
        } else {
            try {
                // All seven keys must be present. A missing key or malformed JSON throws, the
                // stack trace is printed, and no payment request is sent.
                JSONObject response = new JSONObject(responseString);
                request.appId = response.getString("appid");
                request.partnerId = response.getString("partnerid");
                request.prepayId = response.getString("prepayid");
                request.packageValue = response.getString("package");
                request.nonceStr = response.getString("noncestr");
                request.timeStamp = response.getString("timestamp");
                request.sign = response.getString("sign");

                msgApi.sendReq(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
