package cn.dorreza.library.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dorreza.library.Backend;
import cn.dorreza.library.FFApp;
import cn.dorreza.library.MyQRActivity;
import cn.dorreza.library.NoticeActivity;
import cn.dorreza.library.PayWebActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.SettingActivity;
import cn.dorreza.library.net.bean.User;
import server.Server;

/** The Me tab: the account and default child from the stand-in, its entries and the message dot. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private Server server;
    private FragmentActivity host;
    private Channel_Me me;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    private void open() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me = new Channel_Me()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        root = host.findViewById(R.id.setting_list).getRootView();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.setting_msg).length() > 0;
            }
        });
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String next() {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsAccountAndDefaultChildAndOpensTheirScreens() throws Exception {
        open();
        assertEquals("小明妈妈", text(R.id.setting_msg));
        assertEquals("乐乐  阳光幼儿园 小一班", text(R.id.baby_name));
        assertEquals(View.GONE, root.findViewById(R.id.layout_my_open_server).getVisibility());

        root.findViewById(R.id.layout_detail_qr).performClick();
        Intent card = shadowOf(host).getNextStartedActivity();
        assertEquals(MyQRActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("FF0001LELE", ((User) card.getSerializableExtra("User")).babyVo.borrowCode);

        root.findViewById(R.id.setting_btn).performClick();
        assertEquals(SettingActivity.class.getName(), next());
    }

    @Test
    public void offersTheServiceToAChildWithoutIt() throws Exception {
        server.store.byId("babies", 1).put("babyStatus", 1);
        open();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_my_open_server).getVisibility());
        root.findViewById(R.id.layout_my_open_server).performClick();
        assertEquals(PayWebActivity.class.getName(), next());
    }

    @Test
    public void messageRowShowsTheDotWhileThereAreNewMessages() throws Exception {
        open();
        ListView list = (ListView) root.findViewById(R.id.setting_list);
        FFApp.getInstance().getSharePreference().setNoticeNo(2);
        me.setMessage();
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.notice_tip).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.notice_tip).getVisibility());

        shadowOf(list).performItemClick(1);
        assertEquals(NoticeActivity.class.getName(), next());
    }
}
