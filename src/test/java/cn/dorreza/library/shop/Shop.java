package cn.dorreza.library.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorreza.library.Backend;
import cn.dorreza.library.R;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the shop tests share: what the user sees and does on a screen. */
class Shop {

    /** The row view the list's adapter gives for the position (wired as the list wires it). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    static void await(Callable<Boolean> done) throws Exception {
        Backend.await(done);
    }

    /** Answers the confirm dialog on top. */
    static void confirm(boolean ok) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(ok ? R.id.btn_confirm : R.id.btn_cancel).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the activity to start the next screen and gives its intent. */
    static Intent next(final Activity a) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(a).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
