/*
 * Follows the deposit refund path from PayListActivity, whose return link starts either the apply
 * form or the status screen depending on the default baby's state. Each started intent is replayed
 * into a newly built activity, because Robolectric only records activity starts. The form needs a
 * non-blank reason, and a sent application changes the baby's babyStatus in server.store. The
 * status screen then shows the application with a cancel button, and a refused application offers
 * to apply again. Steps that depend on the server wait for text to appear or for the activity to
 * finish.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.dorreza.library.shop.ReturnPledgeActivity;
import cn.dorreza.library.shop.ReturnPledgeSuccessActivity;
import cn.udesk.saas.sdk.activity.HelperActivity;
import server.Server;

/** Deposit refund: applying with a reason, the status with its button, cancelling and applying again. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn(server);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads the toast_txt_title view of the custom toast layout instead of the plain toast
        // text, so the toast must use that layout; the result is null when no toast has been
        // shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_txt_title)).getText().toString();
    }

    private static void awaitText(final TextView view) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Any non-empty text counts as loaded, whatever its value.
                return view.getText().length() > 0;
            }
        });
    }

    private static void awaitFinish(final android.app.Activity activity) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void appliesWithAReasonAndThenCancels() throws Exception {
        final PayListActivity service = Robolectric.buildActivity(PayListActivity.class).setup().get();
        // txt_money filling in is the sign that the service page has its data before its return
        // link is tapped.
        awaitText((TextView) service.findViewById(R.id.txt_money));
        service.findViewById(R.id.txt_return).performClick();
        // The form is started for a result, and the recorded intent is replayed into a new form
        // activity.
        Intent apply = shadowOf(service).getNextStartedActivityForResult().intent;
        ReturnPledgeActivity form = Robolectric.buildActivity(ReturnPledgeActivity.class, apply).setup().get();
        awaitText((TextView) form.findViewById(R.id.rp_baby_money));
        // Baby 1 is the seeded default here, which is why its name and 50.00 deposit are shown;
        // the other test moves the default to baby 3.
        assertEquals("乐乐", ((TextView) form.findViewById(R.id.rp_baby_name)).getText().toString());
        assertEquals("50.00", ((TextView) form.findViewById(R.id.rp_baby_money)).getText().toString());

        Spanned note = (Spanned) ((TextView) form.findViewById(R.id.note)).getText();
        ClickableSpan[] links = note.getSpans(0, note.length(), ClickableSpan.class);
        // Index 1 is the second clickable span in the note, and it starts the help screen
        // HelperActivity.
        links[1].onClick(form.findViewById(R.id.note));
        assertEquals(HelperActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        ((EditText) form.findViewById(R.id.ed_info)).setText("   ");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("退款原因是必填项哦", toast());

        ((EditText) form.findViewById(R.id.ed_info)).setText("要搬家了");
        form.findViewById(R.id.btn_commit).performClick();
        awaitFinish(form);
        // Applying sets babyStatus to 3, and cancelling further down brings it back to 2.
        assertEquals(3, server.store.byId("babies", 1).getIntValue("babyStatus"));
        // The form starts the status screen as it finishes, and that intent is replayed next.
        Intent status = shadowOf(form).getNextStartedActivity();

        ReturnPledgeSuccessActivity result = Robolectric.buildActivity(ReturnPledgeSuccessActivity.class, status).setup().get();
        awaitText((TextView) result.findViewById(R.id.txt_status));
        assertEquals("审核中", ((TextView) result.findViewById(R.id.txt_status)).getText().toString());
        assertEquals("要搬家了", ((TextView) result.findViewById(R.id.txt_reason)).getText().toString());
        Button button = (Button) result.findViewById(R.id.btn_return);
        assertEquals("撤销退款申请", button.getText().toString());
        button.performClick();
        awaitFinish(result);
        assertEquals(2, server.store.byId("babies", 1).getIntValue("babyStatus"));
    }

    @Test
    public void aRefusedRefundCanBeAppliedForAgain() throws Exception {
        // Moving the default to baby 3, whose application is shown as refused, makes the return
        // link go straight to the status screen.
        server.store.byId("babies", 1).put("isDefault", false);
        server.store.byId("babies", 3).put("isDefault", true);
        final PayListActivity service = Robolectric.buildActivity(PayListActivity.class).setup().get();
        awaitText((TextView) service.findViewById(R.id.txt_money));
        service.findViewById(R.id.txt_return).performClick();
        Intent status = shadowOf(service).getNextStartedActivityForResult().intent;
        assertEquals(ReturnPledgeSuccessActivity.class.getName(), status.getComponent().getClassName());

        ReturnPledgeSuccessActivity result = Robolectric.buildActivity(ReturnPledgeSuccessActivity.class, status).setup().get();
        awaitText((TextView) result.findViewById(R.id.txt_status));
        assertEquals("未通过", ((TextView) result.findViewById(R.id.txt_status)).getText().toString());
        assertEquals("宝宝还有未归还的图书，请先归还后再申请", ((TextView) result.findViewById(R.id.txt_disposeMsg)).getText().toString());
        Button button = (Button) result.findViewById(R.id.btn_return);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("再次提交退款", button.getText().toString());
        // Applying again finishes the status screen and starts the form during the click itself,
        // so no wait is needed.
        button.performClick();
        assertTrue(result.isFinishing());
        assertEquals(ReturnPledgeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
