package cn.dorreza.library.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.SettingActivity;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Baby;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.fb.FeedbackAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**退款*/
public class ReturnPledgeActivity extends BaseActivity implements View.OnClickListener{

	private TextView rp_baby_name,rp_baby_money;//孩子姓名  可退款金额;
	private EditText ed_info; //退款原因
	private TextView note;
	private Button btn_commit;
	Baby baby;

	FeedbackAgent fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_pledge);

		initRes();
		initEvent();
		loadBaby(this);
	}

	@Override
	protected void initRes() {
		super.initRes();
		rp_baby_name = (TextView) findViewById(R.id.rp_baby_name);
		rp_baby_money = (TextView)findViewById(R.id.rp_baby_money);
		ed_info = (EditText)findViewById(R.id.ed_info );
		note = (TextView)findViewById(R.id.note);
		btn_commit = (Button) findViewById(R.id.btn_commit);

		// content and both link texts are field initializers, so they are set before onCreate
		// calls initRes. Each link text must appear verbatim in content. Otherwise indexOf returns
		// -1 and setSpan throws.
		SpannableString spStr = new SpannableString(content);
		MyClickSpan clickSpan = new MyClickSpan(feedbackLinkText);
		MyClickSpan clickSpan2 = new MyClickSpan(onlineServiceLinkText);
		int feedbackLinkStart = content.indexOf(feedbackLinkText);
		int onlineServiceLinkStart = content.indexOf(onlineServiceLinkText);
		spStr.setSpan(clickSpan,feedbackLinkStart,feedbackLinkStart + feedbackLinkText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spStr.setSpan(clickSpan2,onlineServiceLinkStart,onlineServiceLinkStart + onlineServiceLinkText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		note.setText(spStr);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
		note.setMovementMethod(LinkMovementMethod.getInstance());

		setUpUmengFeedback();
	}

	private void setUpUmengFeedback(){

		fb = new FeedbackAgent(this);
		fb.sync();
		//设置语音评论
		fb.openAudioFeedback();
		//开启反馈回复的推送功能
		fb.openFeedbackPush();

	}

	@Override
	protected void initEvent() {
		super.initEvent();
		btn_commit.setOnClickListener(this);
	}

	@Override
	protected String getTag() {
		return "申请退款";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// The reason is trimmed, so a reason made only of spaces fails the empty check in
			// reimburse.
			String reason = ed_info.getEditableText().toString().trim();
			reimburse(this, reason);
			break;

		default:
			break;
		}

	}

	/**
	 * 获取宝宝详情
	 * @param context
	 */
	private void loadBaby(final Activity context){
		JsonObject request = new JsonObject();
		ApiClient.getWithToken(context, "account/getBaby", request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						Utils.Tlog("getBaby", responseString);
						try {
							JSONObject json = new JSONObject(responseString);
							Boolean status = json.getBoolean("operationStatus");
							String msg = json.getString("msg");
							if (status) {
								 // The "Baby" object is kept in a field but is used only to fill
								 // the two labels below. It is not passed on to the success
								 // screen.
								 baby = JSON.parseObject(responseString,Baby.class);
								if (baby != null) {
									rp_baby_name.setText(baby.babyName);
									rp_baby_money.setText(Utils.formatMoney(baby.babyBalance));
								}
							}else {
								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {

					}
				},false, DialogFactory.creatRequestDialog(context, "正在加载……"));
	}

	/**
	 * 申请退款接口
	 * @param context
	 * @param reason
	 */
	private void reimburse(final Activity context,String reason){
		if (reason == null || reason.equals("")) {
			Utils.ToastError(context, "退款原因是必填项哦");
		}else {
			JsonObject request = new JsonObject();
			request.addProperty("refundReason", reason);
			ApiClient.postWithToken(context, "pay/reimburse", request,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,String responseString) {
							Utils.Tlog("reimburse", responseString);
							try {
								JSONObject json = new JSONObject(responseString);
								Boolean status = json.getBoolean("operationStatus");
								String msg = json.getString("msg");
								if (status) {
									// This intent carries no "Baby" extra, so
									// ReturnPledgeSuccessActivity queries with a null babyId.
									Intent i = new Intent(context, ReturnPledgeSuccessActivity.class);
									startActivity(i);
									// Finishing means Back from the success screen does not return
									// to this filled-in form.
									finish();
								}else {
									Utils.ToastError(context, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							Utils.ToastError(context);
						}
					},DialogFactory.creatRequestDialog(context, "正在提交……") );
		}
	}




	String feedbackLinkText = "意见反馈";

	String onlineServiceLinkText = "在线客服";

	String content = "申请退款后宝宝的借阅会被限制使用。\n如您在使用示例APP过程中有任何不满意的地方，可以通过" +
			feedbackLinkText + "或者" + onlineServiceLinkText +  "告诉我们。";

	/**
	 * Each span tells its target apart by the text it was built with. That text is compared with
	 * the same fields that built content, so changing a link text in one place keeps both in step.
	 */
	private class MyClickSpan extends ClickableSpan {
		String text;
		public MyClickSpan(String text){
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The orange colour replaces the default link colour.
			ds.setColor(getResources().getColor(R.color.ff_nav_bg_orange));
			// 去除超链接的下划线
			ds.setUnderlineText(false);

		}
		@Override
		public void onClick(View widget) {
			if(this.text != null){
				if (this.text.equals(feedbackLinkText)) {
					FeedbackAgent agent = new FeedbackAgent(ReturnPledgeActivity.this);
					agent.startFeedbackActivity();
				}
				if (this.text.equals(onlineServiceLinkText)) {
					SettingActivity.toHelper(ReturnPledgeActivity.this);
				}
			}
		}
	}
}
