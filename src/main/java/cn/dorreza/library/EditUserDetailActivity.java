/*
 * Edits one account field, chosen by the Title passed in the "type" extra: nickname as text, sex
 * as a radio choice, or birthday on a date picker. Only the matching section is made visible.
 * Edits collect in the nickname, sex and birthday fields, and the save button sends only the ones
 * that are set to account/changeAccount. It closes on success, which lets the caller reload.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;

import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserDetailActivity extends BaseActivity implements View.OnClickListener {
	public enum Title {
		NICK, SEX, BRITHDAY
	}

	String title;
	private EditText edit_nike_name;
	private RadioGroup layout_sex;
	private RadioButton rb_man;
	private RadioButton rb_woman;
	private LinearLayout layout_date;
	private DatePicker date_picker;
	/**
	 * 0 means no sex chosen, and changeAccount then leaves it out; in SEX mode initSex always sets
	 * it to 1 or the passed value.
	 */
	int sex=0;
	String nickname;String birthday;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_nickname);
		initRes();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initNick(){
		String nike=getIntent().getStringExtra("data");
		// The text is set before the listener is attached, so a pre-filled name neither sets
		// nickname nor toggles the save button; saving without typing sends no nickname.
		if(nike!=null)edit_nike_name.setText(nike);
		edit_nike_name.setVisibility(View.VISIBLE);
		edit_nike_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				nickname=text+"";
				Log.v(nickname, nickname);
				// An empty box disables saving, so an empty nickname cannot be submitted.
				if (text.length() > 0) {
					right_btn.setEnabled(true);
				} else {
					right_btn.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
	}
	private void initSex(){
		layout_sex.setVisibility(View.VISIBLE);
		// Defaults to 1 when the caller had no loaded user; this local shadows the field, which
		// setsex writes.
		int sex=getIntent().getIntExtra("data", 1);
		setsex(sex);
		layout_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rb_man){
					setsex(1);
				}else if(checkedId==R.id.rb_women){
					setsex(2);
				}
			}
		});
	}
	/**
	 * Stores the value and swaps the button backgrounds; any value other than 1 shows the second
	 * option as selected.
	 */
	private void setsex(int sex){
		this.sex=sex;
		if(sex==1){
			rb_man.setBackgroundResource(R.drawable.man_select);
			rb_woman.setBackgroundResource(R.drawable.woman_unselect);
		}else{
			rb_man.setBackgroundResource(R.drawable.man_unselect);
			rb_woman.setBackgroundResource(R.drawable.woman_select);
		}
	}
	private void initDate(){
		layout_date.setVisibility(View.VISIBLE);
		// date_picker is found only in birthday mode, so it stays null otherwise and changeAccount
		// uses that to decide whether to send a birthday.
		date_picker= (DatePicker)findViewById(R.id.date_picker);
		
	}
	@Override
	public void initRes() {
		edit_nike_name=(EditText)findViewById(R.id.edit_nike_name);
		layout_sex=(RadioGroup)findViewById(R.id.layout_sex);
		rb_man=(RadioButton)findViewById(R.id.rb_man);
		rb_woman=(RadioButton)findViewById(R.id.rb_women);
		layout_date=(LinearLayout)findViewById(R.id.layout_date);
		layout_sex.setVisibility(View.GONE);
		layout_date.setVisibility(View.GONE);
		edit_nike_name.setVisibility(View.GONE);
		// A missing "type" extra makes the switch throw NullPointerException, since switching on a
		// null enum unboxes it.
		Title type=(Title)getIntent().getSerializableExtra("type");
		switch(type){
		case NICK:
			title="昵称";
			initNick();
			break;
		case SEX:
			title="性别";
			initSex();
			break;
		case BRITHDAY:
			title="生日";
			initDate();
			break;
		}
		super.initRes();
		// right_btn is used only after super.initRes(); in initNick it is touched only inside the
		// text listener, which runs later.
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("保存");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		right_btn.setOnClickListener(this);
	}

	@Override
	protected String getTag() {
		return title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			changeAccount(EditUserDetailActivity.this);
			break;
		}
	}

	private void changeAccount(final Activity context) {
		JsonObject request = new JsonObject();
		if(nickname!=null)request.addProperty("nickname",nickname);
		// Built in the same year-month-day format EditUserActivity sends; getMonth is zero-based,
		// hence +1.
		if(date_picker!=null)birthday=date_picker.getYear()+"年"+(date_picker.getMonth()+1)+"月"+date_picker.getDayOfMonth()+"日";
		if(birthday!=null)request.addProperty("birthday", birthday);
		if(sex!=0)request.addProperty("sex", sex);
		ApiClient.postWithToken(context, "account/changeAccount", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog("changeAccount", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					Boolean Status = response.getBoolean("operationStatus");
					String msg = response.getString("msg");
					if (Status) {
						// Closes only when the server accepts; a false status shows msg and keeps
						// the screen open for another try.
						context.finish();
					} else {
						Utils.ToastError(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.ToastError(context);
			}
		}, DialogFactory.creatRequestDialog(context, "正在提交……"));
	}
}
