/*
 * Checks the Me tab of the main screen against the signed-in server data. open builds
 * MainActivity, switches to the user-center tab and waits until the account name has loaded. Each
 * test calls it after any store change it needs, so the tab reads that change. next drains the
 * started intents until one names the wanted screen, passing over those other tabs started, and
 * fails if none does. Deeper screens are built from those intents, and their lists are checked
 * through awaitRows.
 */
package cn.dorreza.library.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.dorreza.library.Backend;
import cn.dorreza.library.BookShelfActivity;
import cn.dorreza.library.EditUserActivity;
import cn.dorreza.library.MainActivity;
import cn.dorreza.library.MyQRActivity;
import cn.dorreza.library.NoticeActivity;
import cn.dorreza.library.PayWebActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.SettingActivity;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.net.bean.User;
import cn.dorreza.library.shop.BookListActivity;
import server.Server;

/** The Me tab of the main screen: the account and default child from the stand-in, its entries and the message dot. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private Server server;
    /**
     * Set by open, so text and next only work after open has run.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_user_center)).setChecked(true);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Any nickname text means the account has loaded.
                return text(R.id.setting_msg).length() > 0;
            }
        });
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The next screen started from the main screen, other tabs' starts passed over. */
    private Intent next(Class<? extends Activity> screen) {
        Intent i;
        // Each call removes the next intent from Robolectric's queue, so intents passed over here
        // are gone for later calls.
        while ((i = shadowOf(main).getNextStartedActivity()) != null) {
            // Intents with no component are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    @Test
    public void showsAccountAndDefaultChildAndOpensTheirScreens() throws Exception {
        open();
        assertEquals("小明妈妈", text(R.id.setting_msg));
        assertEquals("乐乐  阳光幼儿园 小一班", text(R.id.baby_name));
        // The seeded child already has the service, so the open-service row is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_my_open_server).getVisibility());

        main.findViewById(R.id.layout_detail_qr).performClick();
        // The QR screen receives the User with the child's borrow code.
        assertEquals("FF0001LELE", ((User) next(MyQRActivity.class).getSerializableExtra("User")).babyVo.borrowCode);
        main.findViewById(R.id.setting_btn).performClick();
        next(SettingActivity.class);

        // back from the account screen the tab shows the account again
        main.findViewById(R.id.setting_msg).performClick();
        Intent account = next(EditUserActivity.class);
        // The nickname is changed in the store while the account screen is open. Delivering
        // RESULT_OK makes the tab fetch the account again and show the new name.
        server.store.find("users", "phone", "13800000000").put("nickname", "乐乐妈妈");
        shadowOf(main).receiveResult(account, Activity.RESULT_OK, null);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.setting_msg).equals("乐乐妈妈");
            }
        });
    }

    @Test
    public void offersTheServiceToAChildWithoutIt() throws Exception {
        // Setting child 1's babyStatus to 1 before opening makes the tab offer the service, and
        // that row then opens the payment page.
        server.store.byId("babies", 1).put("babyStatus", 1);
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_my_open_server).getVisibility());
        main.findViewById(R.id.layout_my_open_server).performClick();
        next(PayWebActivity.class);
    }

    @Test
    public void messageRowShowsTheDotWhileThereAreNewMessages() throws Exception {
        open();
        final ListView list = (ListView) main.findViewById(R.id.setting_list);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Row 3 is the messages row, and its dot appears once the new-message check
                // answers. Row 0's dot stays hidden.
                return list.getAdapter().getView(3, null, list).findViewById(R.id.notice_tip).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.notice_tip).getVisibility());

        // Clicking row 3 opens the notices screen.
        shadowOf(list).performItemClick(3);
        next(NoticeActivity.class);
    }

    /** Waits until the list shows the rows, its pull-to-refresh header counted. */
    private static void awaitRows(final ListView list, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Adds one for the pull-to-refresh header the adapter counts first.
                return list.getAdapter().getCount() == rows + 1;
            }
        });
    }

    @Test
    public void shelfRowOpensTheParentsBookshelf() throws Exception {
        open();
        // Row 1 opens the bookshelf, whose fragment keeps one pull-to-refresh list per page in
        // these fields.
        shadowOf((ListView) main.findViewById(R.id.setting_list)).performItemClick(1);
        BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class, next(BookShelfActivity.class)).setup().get();
        Fragment books = shelf.getSupportFragmentManager().findFragmentById(R.id.fragement_shopping_cart);
        // the seeded parent's collections, reservations and loans
        for (String page : new String[] {"cListView", "rListView", "bdListView"}) {
            awaitRows(((PullToRefreshListView) ReflectionHelpers.getField(books, page)).getRefreshableView(), 2);
        }
    }

    @Test
    public void orderRowOpensTheOrderList() throws Exception {
        open();
        // Row 2 opens the shop screen on its orders page, which is pager item 0, and that page
        // shows the three seeded orders.
        shadowOf((ListView) main.findViewById(R.id.setting_list)).performItemClick(2);
        BookListActivity shop = Robolectric.buildActivity(BookListActivity.class, next(BookListActivity.class)).setup().get();
        assertEquals(0, ((ViewPager) shop.findViewById(R.id.query_vPager)).getCurrentItem());
        Fragment orders = ReflectionHelpers.getField(shop, "channel_done_buy");
        awaitRows((ListView) orders.getView().findViewById(android.R.id.list), 3);
    }
}
