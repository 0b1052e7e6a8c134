/*
 * Runs the child screens against a test server that is started and signed into before each test,
 * and checks both what the screens show and what the server's store holds afterwards. Each test
 * builds an activity with Robolectric and clicks through it. It builds the next screen from the
 * intent the current one started and gives Backend.await a condition that waits for the network
 * answer before asserting. The chain of school and class pickers is walked through pick: each call
 * returns the intent for the following step, so the steps must run in the order the screens open
 * them.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.dorreza.library.net.bean.Baby;
import cn.dorreza.library.shop.ChooseAddrActivity;
import server.Server;

/** Children: the list and the default child, adding one through school, class, relation and photo, editing one. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    /**
     * Its store is what the assertions read after the screens have talked to it. setUp replaces it
     * before every test.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        // Started first because signIn is given this server.
        server = Backend.start();
        Backend.signIn(server);
    }

    /**
     * True only once an adapter is attached and holds exactly rows items. The null check covers
     * polls that run before the first load has set an adapter.
     */
    private static void awaitRows(final ListView list, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * Asks the adapter for a fresh view of that position, with no view to reuse, so it also reads
     * rows that are not laid out on screen.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the picker screen the intent names, waits for its rows and taps the one with that name. */
    private static Intent pick(Intent intent, int rows, String name) throws Exception {
        // Every picker step is the same ChooseAddrActivity, filled from whatever the intent
        // carries, so this one helper serves each level of the school and class chain.
        ChooseAddrActivity screen = Robolectric.buildActivity(ChooseAddrActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.addr_list);
        awaitRows(list, rows);
        // Only the first rows positions are scanned. Tapping the match returns the intent that the
        // screen started in reply, which the caller passes to the next pick.
        for (int i = 0; i < rows; i++) {
            if (row(list, i, R.id.addr_name).equals(name)) {
                shadowOf(list).performItemClick(i);
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Saving ends with the edit screen finishing, so this condition tells the test that the
     * server's answer has been handled and the store can be read.
     */
    private static void awaitFinish(final EditBabyActivity edit) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
    }

    @Test
    public void listsTheChildrenAndSetsTheDefault() throws Exception {
        final MyChildActivity activity = Robolectric.buildActivity(MyChildActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.notice_list);
        // The seed data has three children. Row 0 is the default and shows the check mark; row 1
        // does not.
        awaitRows(list, 3);
        assertEquals("乐乐", row(list, 0, R.id.notice_title));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.chooseed_img).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.chooseed_img).getVisibility());

        // Tapping row 1 makes that child the default and closes the list. The store then shows id
        // 2 as default and the former default, id 1, cleared.
        shadowOf(list).performItemClick(1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(server.store.byId("babies", 2).getBooleanValue("isDefault"));
        assertFalse(server.store.byId("babies", 1).getBooleanValue("isDefault"));
    }

    @Test
    public void addsAChildWithSchoolClassRelationAndPhoto() throws Exception {
        MyChildActivity children = Robolectric.buildActivity(MyChildActivity.class).setup().get();
        children.findViewById(R.id.btn_right).performClick();
        // A controller is kept, not just the activity, so that the screen can later be paused and
        // resumed after the picks.
        ActivityController<EditBabyActivity> controller =
                Robolectric.buildActivity(EditBabyActivity.class, shadowOf(children).getNextStartedActivity()).setup();
        final EditBabyActivity edit = controller.get();
        // The photo step reuses AccountTest helpers. storePicture runs before the picker is built,
        // and pickerList gives the list whose first item is tapped.
        AccountTest.storePicture();
        edit.findViewById(R.id.iv_heard).performClick();
        Intent photo = shadowOf(edit).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, photo).setup().get();
        shadowOf(AccountTest.pickerList(picker)).performItemClick(0);
        // The picker's result is handed to the edit screen by hand, because Robolectric does not
        // pass results between activities that were built separately.
        shadowOf(edit).receiveResult(photo, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the answer to the upload comes in while the school and class are picked below
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // One row in files means the photo upload has reached the server.
                return server.store.table("files").size() == 1;
            }
        });

        ((EditText) edit.findViewById(R.id.edit_baby_name)).setText("朵朵");
        ((EditText) edit.findViewById(R.id.edit_height)).setText("100");

        // The school row opens the first of five pickers. The row counts 4, 1, 4, 2 and 2 passed
        // below match the seed data at each level.
        edit.findViewById(R.id.school_layout).performClick();
        Intent next = pick(shadowOf(edit).getNextStartedActivity(), 4, "北京市");
        next = pick(next, 1, "北京市");
        next = pick(next, 4, "东城区");
        next = pick(next, 2, "彩虹幼儿园");
        next = pick(next, 2, "大二班");
        // After the last pick the started intent targets EditBabyActivity, not another picker. The
        // test resumes the open screen instead of building a new one, so the picks must reach it
        // through onResume.
        assertEquals(EditBabyActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().resume();
        assertEquals("彩虹幼儿园", ((TextView) edit.findViewById(R.id.edit_baby_school)).getText().toString());
        assertEquals("大二班", ((TextView) edit.findViewById(R.id.edit_baby_class)).getText().toString());

        edit.findViewById(R.id.edit_baby_relation_layout).performClick();
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        Baby_relation_Activity relation = Robolectric.buildActivity(Baby_relation_Activity.class, ask).setup().get();
        // Cell 4 of the relation grid is chosen. Its value comes back as relationName in the saved
        // child.
        shadowOf((GridView) relation.findViewById(R.id.gridview)).performItemClick(4);
        shadowOf(edit).receiveResult(ask, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());

        edit.findViewById(R.id.right_btn).performClick();
        awaitFinish(edit);
        JSONObject added = server.store.find("babies", "babyName", "朵朵");
        // "22" is the id of the picked class. The height was typed as the text "100" and is stored
        // as the number 100.
        assertEquals("22", added.getString("classesId"));
        assertEquals("外公", added.getString("relationName"));
        assertEquals(100, added.getIntValue("height"));
        // A headUrl under files/ links the new child to the uploaded photo.
        assertTrue(added.getString("headUrl").contains("files/"));
    }

    @Test
    public void editingStaysAnEditAfterAClassPick() throws Exception {
        Baby baby = new Baby();
        baby.babyId = 1;
        baby.babyName = "乐乐";
        baby.kindergartenId = "1";
        baby.kindergartenName = "阳光幼儿园";
        baby.classid = "11";
        baby.className = "小一班";
        baby.relationName = "妈妈";
        // Passing a Baby in the extra opens the screen as an edit of the existing child with id 1,
        // not as an add.
        ActivityController<EditBabyActivity> controller =
                Robolectric.buildActivity(EditBabyActivity.class, new Intent().putExtra("Baby", baby)).setup();
        EditBabyActivity edit = controller.get();
        edit.findViewById(R.id.edit_baby_class_layout).performClick();
        // The class picker lists the three classes of that child's kindergarten.
        Intent back = pick(shadowOf(edit).getNextStartedActivity(), 3, "中一班");

        // the pick brings the open screen back (onResume) instead of starting an empty one (onCreate)
        ActivityInfo info = edit.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        controller.pause().resume();
        assertEquals("中一班", ((TextView) edit.findViewById(R.id.edit_baby_class)).getText().toString());

        edit.findViewById(R.id.right_btn).performClick();
        awaitFinish(edit);
        // The child with id 1 now has class "12", and the table still has three rows. This shows
        // the class pick did not turn the edit into a new child.
        assertEquals("12", server.store.byId("babies", 1).getString("classesId"));
        assertEquals(3, server.store.table("babies").size());
    }
}
