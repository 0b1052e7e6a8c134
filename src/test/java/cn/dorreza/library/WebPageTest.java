/*
 * Runs WebActivity and WebShoppingActivity under Robolectric against a freshly started server. One
 * test checks the url handed in through the intent's url extra against the WebView's last loaded
 * url, and checks that back finishes the activity. The other takes the object registered with the
 * WebView as FFAndroid, calls it the way page script would, and expects a BookInfoActivity start
 * carrying the book id.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.dorreza.library.common.WebInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web pages: WebActivity shows the url it is given; the mall page calls into the app through FFAndroid. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void pageOfTheUrlAndBackLeaves() throws Exception {
        String url = Backend.start().baseUrl() + "advert/2";
        WebActivity a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.pay_web)).getLastLoadedUrl());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void mallPageOpensABookThroughTheApp() throws Exception {
        WebShoppingActivity a = Robolectric.buildActivity(WebShoppingActivity.class,
                new Intent().putExtra("url", Backend.start().baseUrl() + "mall/index.html")).setup().get();
        // Registered under the name FFAndroid, so a page's JavaScript can call it. Calling it
        // directly stands for such a script call.
        WebInterface app = (WebInterface) shadowOf((WebView) a.findViewById(R.id.pay_web)).getJavascriptInterface("FFAndroid");
        app.gotoBookDetail("3");
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        // The id passed in arrives unchanged as the bookId extra.
        assertEquals("3", book.getStringExtra("bookId"));
    }
}
