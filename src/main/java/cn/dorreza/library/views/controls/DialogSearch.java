/*
 * Shows a search dialog that is sized to the screen's pixel dimensions. A single button acts as
 * "search" or "cancel", depending on whether the input field holds any text. A text watcher keeps
 * the button's label and its string tag in step with the field. The button click and the
 * keyboard's search action both read that tag: "1" starts SearchResultActivity with the trimmed
 * query under the "condition" extra, and either way the dialog is dismissed.
 */
package cn.dorreza.library.views.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.R;
import cn.dorreza.library.SearchResultActivity;

public class DialogSearch extends Dialog implements android.view.View.OnClickListener{

    Activity mContext;
    private Button search_btn;
    private EditText txt_title;
    private RelativeLayout title_bar_layout;
    OnChooseDialog listenser;

    public void setListenser(OnChooseDialog listenser) {
        this.listenser = listenser;
    }

    public DialogSearch(Activity context) {
        super(context, R.style.dialog);
        setContentView(R.layout.pup_search);
        mContext = context;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm); //获取分辨率
        int width = dm.widthPixels;
        // The width and height come from the default display metrics, in pixels.
        int height = dm.heightPixels;

        lp.width = width; //设置宽度
        lp.height = height;
        initRes();
    }

    private void initRes() {
        title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        search_btn = (Button) findViewById(R.id.search_btn);
        txt_title = (EditText) findViewById(R.id.txt_title);
        search_btn.setOnClickListener(this);
        // The tag starts at "2" to match the empty field, so tapping the button before typing only
        // closes the dialog.
        search_btn.setTag("2");
        txt_title.requestFocus();
        txt_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled here. Other editor actions fall through,
                // and returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //判断输入框是否有内容
                    if (((String) search_btn.getTag()).equals("1")) {
                        Intent i = new Intent(mContext, SearchResultActivity.class);
                        i.putExtra("condition", txt_title.getText().toString().trim());
                        mContext.startActivity(i);
                    }
                    dismiss();
                }
                return false;
            }
        });
        txt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int count) {
                // The tag follows the raw text length: any character, a space included, turns the
                // button into "search" ("1"), and clearing the field turns it back into "cancel"
                // ("2").
                if (charSequence.length() > 0) {
                    search_btn.setText("搜索");
                    search_btn.setTag("1");
                } else {
                    search_btn.setText("取消");
                    search_btn.setTag("2");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // This reads the same tag the text watcher keeps up to date, so it gives the same decision
        // as the keyboard search path.
        if (((String) view.getTag()).equals("1")) {
            Intent i = new Intent(mContext, SearchResultActivity.class);
            i.putExtra("condition", txt_title.getText().toString().trim());
            mContext.startActivity(i);
        }
        dismiss();
    }

    public interface OnChooseDialog {
        void ChooseResult(Boolean bl);
    }


}
