/*
 * Shows a confirm dialog with a title and optional message. It also holds fields for editing the
 * test server URL stored in the app's shared preferences. The constructor binds every view and
 * fills the URL field with the stored value, so the text setters are usable right after
 * construction. Confirm saves the URL only when the password field matches a fixed string and the
 * URL is not empty. The optional listener receives false on cancel and true on confirm.
 */
package cn.dorreza.library.views.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;

public class DialogTest extends Dialog implements View.OnClickListener {

    private Button btn_confirm, btn_cancel;
    private TextView title, content;

    Activity mContext;
    OnChooseDialog listenser;
    private EditText test_url, test_pw;

    /**
     * Returns this so the listener can be chained onto the constructor call.
     */
    public DialogTest setListenser(OnChooseDialog listenser) {
        this.listenser = listenser;
        return this;
    }

    public void setOkText(String text) {
        btn_confirm.setText(text);
    }

    public void setcancelText(String text) {
        btn_cancel.setText(text);
    }


    public DialogTest(Activity context, String mtitle, String mcontent) {
        super(context, R.style.dialog);
        setContentView(R.layout.dlg_custom_test);
        mContext = context;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);

        // The dialog is 80% of the screen width; for example, a 1080-pixel-wide display gives 864
        // pixels.
        lp.width = (int) (0.8 * dm.widthPixels);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        title.setText(mtitle);
        // A null message hides the content view, so the dialog collapses to the title and input
        // fields.
        if (mcontent == null) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(mcontent);
        }

        String url = FFApp.getInstance().getSharePreference().getTestUrl();

        test_url = (EditText) findViewById(R.id.test_url);
        test_pw = (EditText) findViewById(R.id.test_pw);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        test_url.setText(url);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listenser != null)
                    listenser.ChooseResult(false);
                break;
            case R.id.btn_confirm:
                String url = test_url.getEditableText().toString().trim();
                String pw = test_pw.getEditableText().toString().trim();

                // A password that does not match skips the save without any warning, yet the
                // listener still gets true and the dialog still closes.
                if (pw.equals("TEST_PASSWORD_PLACEHOLDER")) {

                    if (url.equals("")) {
                        test_url.setError("不能为空");
                        // An empty URL with the right password shows a field error and returns
                        // before dismiss, so the dialog stays open for a correction.
                        return ;
                    }

                    FFApp.getInstance().getSharePreference().setTestUrl(url);
                    Utils.ToastSuccess(mContext, "修改成功");
                }
                if (listenser != null)
                    listenser.ChooseResult(true);
                break;

        }
        dismiss();
    }




    public interface OnChooseDialog {
       public void ChooseResult(Boolean bl);
    }
}
