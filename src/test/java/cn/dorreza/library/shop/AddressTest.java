/*
 * Runs the address screens under Robolectric against a freshly started, signed-in server. Results
 * are read back from the server's addresses table. The editor must reject a missing name, a bad
 * phone, a missing region and a missing detail, in that order, before it saves. The region picker
 * has three lists, and each lower list is reloaded after a tap in the list above. Because a reload
 * can keep the same count, waits sometimes check a row's text rather than the count. Tapping a row
 * in the list makes it the default and returns it as the activity result. The editor opened from a
 * row updates or deletes that address.
 */
package cn.dorreza.library.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.dorreza.library.Backend;
import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.shop.ReceivingListVo;
import cn.dorreza.library.views.controls.DialogChooseAddr;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Req;
import server.Server;

/** Delivery addresses: the list sets the default by a tap; adding checks the fields in order; edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Assigned before each test. Its store is read to check what the screens wrote, and one test
     * reroutes a request through it.
     */
    Server server;

    @Before
    public void signIn() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    /**
     * Returns once the list shows as many rows as the addresses table holds, so rows can be tapped
     * safely.
     */
    AddrListActivity list() throws Exception {
        AddrListActivity a = Robolectric.buildActivity(AddrListActivity.class).setup().get();
        final ListView rows = (ListView) a.findViewById(R.id.addr_list);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == server.store.table("addresses").size();
            }
        });
        return a;
    }

    /**
     * Also checks that the adapter is set, since a list may have none before its first load.
     */
    void awaitList(final ListView list, final int count) throws Exception {
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    @Test
    public void addingChecksNamePhoneRegionAndDetailInThatOrder() throws Exception {
        final EditAddrGoodsActivity a = Robolectric.buildActivity(EditAddrGoodsActivity.class).setup().get();
        View v = a.getWindow().getDecorView();
        // A new address has no delete button.
        assertEquals(View.GONE, v.findViewById(R.id.btn_delete).getVisibility());
        Shop.click(v, R.id.btn_save);
        assertEquals("请填写收件人", Shop.toast());
        type(v, R.id.ed_name, "李雷");
        Shop.click(v, R.id.btn_save);
        assertEquals("请填写正确的联系电话", Shop.toast());
        // Five digits fail the phone check just like a missing phone.
        type(v, R.id.ed_num, "12345");
        Shop.click(v, R.id.btn_save);
        assertEquals("请填写正确的联系电话", Shop.toast());
        type(v, R.id.ed_num, "13900000001");
        Shop.click(v, R.id.btn_save);
        assertEquals("请选择地区", Shop.toast());

        // province, city and district, each level loaded for the one above
        Shop.click(v, R.id.ed_addr);
        // The three lists hold province, city and district.
        ListView p = (ListView) a.dlg.findViewById(R.id.slot_1);
        ListView c = (ListView) a.dlg.findViewById(R.id.slot_2);
        final ListView d = (ListView) a.dlg.findViewById(R.id.slot_3);
        // The first load ends with four districts.
        awaitList(d, 4);
        // Province row 3 brings two districts. City row 1 may keep the same count, so the wait is
        // on the first district's name instead.
        p.performItemClick(Shop.row(p, 3), 3, 0);
        awaitList(d, 2);
        c.performItemClick(Shop.row(c, 1), 1, 0);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return "福田区".equals(Shop.text(Shop.row(d, 0), R.id.addr_name));
            }
        });
        d.performItemClick(Shop.row(d, 1), 1, 0);
        a.dlg.findViewById(R.id.btn_ok).performClick();
        // District row 1 is confirmed, and the three names appear joined with no separator.
        assertEquals("广东省深圳市南山区", Shop.text(v, R.id.ed_addr));
        Shop.click(v, R.id.btn_save);
        assertEquals("请填写详细地址", Shop.toast());

        type(v, R.id.ed_detail_addr, "科技园1号");
        Shop.click(v, R.id.btn_save);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // Index 1, after the address already in the table, is the new one. It stores the district
        // id of the chosen district and is not the default.
        JSONObject added = (JSONObject) server.store.table("addresses").get(1);
        assertEquals("李雷", added.getString("consignee"));
        assertEquals("440305", added.getString("districtId"));
        assertEquals("科技园1号", added.getString("address"));
        assertFalse(added.getBooleanValue("isDefault"));
    }

    @Test
    public void aTapInTheListMakesTheDefault() throws Exception {
        // A second address for user 1, inserted without an isDefault value.
        JSONObject second = new JSONObject();
        second.put("userId", 1);
        second.put("consignee", "李雷");
        second.put("phone", "13900000001");
        second.put("provinceId", "310000");
        second.put("cityId", "310100");
        second.put("districtId", "310104");
        second.put("address", "衡山路2号");
        server.store.insert("addresses", second);
        final AddrListActivity a = list();
        ListView rows = (ListView) a.findViewById(R.id.addr_list);
        // The locate icon marks the default: visible on row 0, invisible on row 1.
        assertEquals(View.VISIBLE, Shop.row(rows, 0).findViewById(R.id.img_addr_locate).getVisibility());
        assertEquals(View.INVISIBLE, Shop.row(rows, 1).findViewById(R.id.img_addr_locate).getVisibility());

        // Tapping row 1 must move the default to it, clear it on address 1, and finish with
        // RESULT_OK carrying the chosen address as a ReceivingListVo.
        rows.performItemClick(Shop.row(rows, 1), 1, 0);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertTrue(second.getBooleanValue("isDefault"));
        assertFalse(server.store.byId("addresses", 1).getBooleanValue("isDefault"));
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("李雷", ((ReceivingListVo) result.getSerializableExtra("ReceivingListVo")).consignee);
    }

    @Test
    public void anAddressFromTheListIsEditedAndDeleted() throws Exception {
        AddrListActivity list = list();
        ListView rows = (ListView) list.findViewById(R.id.addr_list);
        // The edit icon on row 0 starts the editor for address 1. The same intent is used twice
        // below, first to edit and then to delete.
        Shop.click(Shop.row(rows, 0), R.id.img_edit);
        Intent edit = Shop.next(list);

        final EditAddrGoodsActivity a = Robolectric.buildActivity(EditAddrGoodsActivity.class, edit).setup().get();
        View v = a.getWindow().getDecorView();
        // The editor opens with address 1's region already filled in.
        assertEquals("北京市北京市海淀区", Shop.text(v, R.id.ed_addr));
        type(v, R.id.ed_name, "王芳芳");
        Shop.click(v, R.id.btn_save);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("王芳芳", server.store.byId("addresses", 1).getString("consignee"));

        final EditAddrGoodsActivity b = Robolectric.buildActivity(EditAddrGoodsActivity.class, edit).setup().get();
        Shop.click(b.getWindow().getDecorView(), R.id.btn_delete);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return b.isFinishing();
            }
        });
        // After deletion, looking up address 1 on the server gives null.
        assertNull(server.store.byId("addresses", 1));
    }

    @Test
    public void regionPickerCanBeShownAndAnsweredBeforeItsListsLoad() throws Exception {
        // Shows the picker and confirms it before its lists have loaded, then shows it again. The
        // lists must still load and the picker stay open.
        DialogChooseAddr dlg = new DialogChooseAddr(Robolectric.setupActivity(Activity.class));
        dlg.show();
        dlg.findViewById(R.id.btn_ok).performClick();
        dlg.show();
        awaitList((ListView) dlg.findViewById(R.id.slot_3), 4);
        assertTrue(dlg.isShowing());
    }

    /** Opens the region picker of a new address; gives it once its three lists have loaded. */
    DialogChooseAddr picker(EditAddrGoodsActivity a) throws Exception {
        Shop.click(a.getWindow().getDecorView(), R.id.ed_addr);
        awaitList((ListView) a.dlg.findViewById(R.id.slot_3), 4);
        return a.dlg;
    }

    @Test
    public void aProvinceWithoutCitiesIsChosenAlone() throws Exception {
        EditAddrGoodsActivity a = Robolectric.buildActivity(EditAddrGoodsActivity.class).setup().get();
        DialogChooseAddr dlg = picker(a);
        // The route is replaced only after the picker has loaded, so only later city requests get
        // an empty list.
        server.route("connection/getCityArr", new Server.Route() {
            public Object handle(Req req) {
                JSONObject none = new JSONObject();
                none.put("operationStatus", true);
                none.put("msg", "");
                none.put("cityArr", new JSONArray());
                return none;
            }
        });
        ListView p = (ListView) dlg.findViewById(R.id.slot_1);
        // After province row 2 there are no cities and no districts, so confirming yields only the
        // province name.
        p.performItemClick(Shop.row(p, 2), 2, 0);
        awaitList((ListView) dlg.findViewById(R.id.slot_2), 0);
        assertEquals(0, ((ListView) dlg.findViewById(R.id.slot_3)).getAdapter().getCount());
        dlg.findViewById(R.id.btn_ok).performClick();
        assertEquals("浙江省", Shop.text(a.getWindow().getDecorView(), R.id.ed_addr));
    }

    @Test
    public void aCancelledProvinceTapLeavesARegionThatFits() throws Exception {
        EditAddrGoodsActivity a = Robolectric.buildActivity(EditAddrGoodsActivity.class).setup().get();
        DialogChooseAddr dlg = picker(a);
        ListView p = (ListView) dlg.findViewById(R.id.slot_1);
        ListView c = (ListView) dlg.findViewById(R.id.slot_2);
        final ListView d = (ListView) dlg.findViewById(R.id.slot_3);
        p.performItemClick(Shop.row(p, 3), 3, 0);
        awaitList(d, 2);
        c.performItemClick(Shop.row(c, 1), 1, 0);
        Shop.await(new Callable<Boolean>() {
            public Boolean call() {
                return "福田区".equals(Shop.text(Shop.row(d, 0), R.id.addr_name));
            }
        });
        // Confirming without tapping a district takes the first one, so the result is 福田区.
        dlg.findViewById(R.id.btn_ok).performClick();
        View v = a.getWindow().getDecorView();
        assertEquals("广东省深圳市福田区", Shop.text(v, R.id.ed_addr));

        // 北京市 has one city: tapped, cancelled, then the picker is confirmed as it shows
        Shop.click(v, R.id.ed_addr);
        // Province 0 is tapped and its districts load, then the picker is cancelled. Confirming
        // after reopening must give a region that matches the lists now shown, not a mix with the
        // earlier Shenzhen choice.
        p.performItemClick(Shop.row(p, 0), 0, 0);
        awaitList(d, 4);
        dlg.findViewById(R.id.btn_cancel).performClick();
        Shop.click(v, R.id.ed_addr);
        dlg.findViewById(R.id.btn_ok).performClick();
        assertEquals("北京市北京市东城区", Shop.text(v, R.id.ed_addr));
    }
}
