/*
 * A dialog 80% of the screen wide with a title, optional content and two buttons. Either button
 * reports the choice to an optional listener and then dismisses the dialog.
 */
package cn.dorreza.library.views.controls;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.dorreza.library.R;

/**
 * 提示框：标题、内容(为null时隐藏)、取消与确定
 */
public class DialogTip extends Dialog implements View.OnClickListener {

    public Button btn_cancel;
    private Button btn_confirm;
    private TextView title, content;

    /**
     * Null until setListenser is called; while it is null the buttons only dismiss.
     */
    OnChooseDialog listenser;

    /**
     * Returns the dialog, so the listener can be set in the same expression as the constructor.
     */
    public DialogTip setListenser(OnChooseDialog listenser) {
        this.listenser = listenser;
        return this;
    }

    /**
     * Works at any time after construction, since the buttons are found in the constructor.
     */
    public void setOkText(String text) {
        btn_confirm.setText(text);
    }

    public void setcancelText(String text) {
        btn_cancel.setText(text);
    }

    public DialogTip(Context context, String mtitle, String mcontent) {
        super(context, R.style.dialog);
        setContentView(R.layout.dlg_custom_tip);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 864 px on a 1080 px wide display.
        lp.width = (int) (0.8 * dm.widthPixels);
        window.setAttributes(lp);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        title.setText(mtitle);
        if (mcontent == null) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(mcontent);
        }
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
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
                if (listenser != null)
                    listenser.ChooseResult(true);
                break;
        }
        // Every click dismisses after the listener has run, so the listener runs while the dialog
        // is still open.
        dismiss();
    }

    public interface OnChooseDialog {
        /**
         * Receives true for the confirm button and false for cancel.
         */
        public void ChooseResult(Boolean isConfirm);
    }
}
