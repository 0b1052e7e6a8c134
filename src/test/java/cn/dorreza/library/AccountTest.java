/*
 * Runs the account screens under Robolectric against a local test server seeded with a parent
 * account, checking both the shown values and what the server stores. setUp starts a fresh server
 * and signs the parent in for each test. The tests then drive activities by clicks and use
 * Backend.await until the UI or the parent's stored record shows the expected change. The avatar
 * test also writes a picture to device storage, picks it in the image selector and returns the
 * picker's result to the account screen.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorreza.library.shop.AddrListActivity;
import server.Server;

/** The account screen: profile from the stand-in, avatar through the picker, birthday, nickname and sex. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Server server;
    /**
     * The parent's user record in the server's store; tests poll it to see what the app saved.
     */
    private JSONObject parent;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
        parent = server.store.find("users", "phone", "13800000000");
    }

    private static String toast() {
        // Reads the text of the latest toast from the app's own toast layout; null when no toast
        // was shown.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_txt_title)).getText().toString();
    }

    private EditUserActivity openAccount() throws Exception {
        final EditUserActivity activity = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        // Waits until the nickname field shows the seeded profile, that is, until the profile
        // request has answered.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "小明妈妈".equals(((TextView) activity.findViewById(R.id.txt_nike_name)).getText().toString());
            }
        });
        return activity;
    }

    /** The picker's list (its screen is built in code). */
    static ListView pickerList(Activity picker) {
        // The picker's screen root is the first child of its content view, and the list is
        // searched among that root's direct children; null if there is none.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ListView) {
                return (ListView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** A picture on the device storage for the picker to list. */
    static byte[] storePicture() throws Exception {
        // The content only has to reach the server unchanged byte for byte; it is compared, not
        // shown.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "me.png"));
        out.write(picture);
        out.close();
        return picture;
    }

    @Test
    public void showsTheAccountAndUploadsThePickedAvatar() throws Exception {
        EditUserActivity activity = openAccount();
        assertEquals("女", ((TextView) activity.findViewById(R.id.txt_sex)).getText().toString());
        // The address row opens the address list activity.
        activity.findViewById(R.id.layout_addr).performClick();
        assertEquals(AddrListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        byte[] picture = storePicture();
        activity.findViewById(R.id.layout_edit_icon).performClick();
        // The avatar click starts the picker for a result. The test builds the picker from that
        // same intent, clicks its first item and feeds the picker's result code and data back to
        // the account screen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        shadowOf(pickerList(picker)).performItemClick(0);
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The upload is done once the stored avatar URL points under files/.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return parent.getString("headUrl").contains("files/");
            }
        });
        // The URL's tail after files/ is the stored file's id, and its base64 data must decode to
        // the written bytes.
        String id = parent.getString("headUrl").replaceAll(".*files/", "");
        assertArrayEquals(picture, Base64.getDecoder().decode(server.store.find("files", "id", id).getString("data")));
    }

    @Test
    public void birthdayInTheFutureIsRefused() throws Exception {
        EditUserActivity activity = openAccount();
        // A date one day ahead must be refused with a toast.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.layout_birthday).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running queued main-thread work makes sure the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能选未来的日期", toast());

        activity.findViewById(R.id.layout_birthday).performClick();
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 2 is the third month; the server stores
        // the date as the formatted year-month-day text.
        dialog.updateDate(2012, 2, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "2012年3月1日".equals(parent.getString("birthday"));
            }
        });
    }

    @Test
    public void nicknameAndSexAreSaved() throws Exception {
        // The detail editor gets the field type and current value as extras. The test waits for
        // the activity to finish before reading the record.
        Intent nick = new Intent().putExtra("type", EditUserDetailActivity.Title.NICK).putExtra("data", "小明妈妈");
        final EditUserDetailActivity name = Robolectric.buildActivity(EditUserDetailActivity.class, nick).setup().get();
        ((EditText) name.findViewById(R.id.edit_nike_name)).setText("乐乐妈妈");
        name.findViewById(R.id.right_btn).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return name.isFinishing();
            }
        });
        assertEquals("乐乐妈妈", parent.getString("nickname"));

        // Sex starts at 2, and choosing the man button must store 1.
        Intent sex = new Intent().putExtra("type", EditUserDetailActivity.Title.SEX).putExtra("data", 2);
        final EditUserDetailActivity choose = Robolectric.buildActivity(EditUserDetailActivity.class, sex).setup().get();
        choose.findViewById(R.id.rb_man).performClick();
        choose.findViewById(R.id.right_btn).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return choose.isFinishing();
            }
        });
        assertEquals(1, parent.getIntValue("sex"));
    }

    @Test
    public void birthdayEditorSavesThePickedDate() throws Exception {
        Intent date = new Intent().putExtra("type", EditUserDetailActivity.Title.BRITHDAY);
        final EditUserDetailActivity editor = Robolectric.buildActivity(EditUserDetailActivity.class, date).setup().get();
        ((DatePicker) editor.findViewById(R.id.date_picker)).updateDate(2012, 2, 1);
        editor.findViewById(R.id.right_btn).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals("2012年3月1日", parent.getString("birthday"));
    }
}
