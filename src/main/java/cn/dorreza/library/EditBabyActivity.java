/*
 * Adds a new baby record, or edits an existing one passed in the intent extra "Baby". School and
 * class live in the static address held by ChooseAddrActivity. This screen seeds that address in
 * onCreate and reads it back in onResume after the chooser screens return. Relationship and head
 * picture come back through onActivityResult. A picked picture is uploaded at once and the
 * returned URL is stored on mBaby, so a later submit from the right button sends it. Submit checks
 * the fields, fills mBaby, posts to the add or change endpoint and closes the screen when the
 * server reports success.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.ImageUtil;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.AddrClass;
import cn.dorreza.library.net.bean.Baby;
import cn.dorreza.library.net.bean.ChooseAddr;
import cn.dorreza.library.shop.ChooseAddrActivity;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditBabyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page name passed to the analytics start and end calls in onResume and onPause.
	 */
	private final String mPageName = "添加/修改宝宝信息页面";

	private ImageView iv_heard;
	private RelativeLayout edit_baby_school_layout;
	private RelativeLayout edit_baby_class_layout;
	private RelativeLayout edit_baby_relation_layout;
	private Button btn_back;
	private TextView txt_title;
	private Button right_btn;
	private ImageView edit_baby_school_arrow;
	private EditText edit_baby_name;
	private EditText edit_height;
	private EditText edit_weight;
	private TextView edit_baby_school;
	private TextView edit_info_txt;
	private TextView edit_baby_class;
	private TextView edit_relationship;

	/**
	 * Stays null until the image selector returns, so postAddBaby uses it to decide whether
	 * headUrl is sent.
	 */
	private ArrayList<String> mSelectPath;
	private static final int REQUEST_RELATION = 1;
	private static final int REQUEST_IMAGE = 2;

	/**
	 * content ends with this text, so indexOf in onCreate finds where the span starts, and
	 * MyClickSpan compares its own text against this value.
	 */
	String clickableLinkText = "在线客服";
	
	String content = "无箭头宝宝信息已确认不予修改，如有需要请联系" + clickableLinkText;
	private AddrClass aclass;
	private Baby mBaby;

	/**
	 * Endpoint for adding; postAddBaby replaces it with the change endpoint in edit mode, and
	 * onSuccess also uses it as the log tag.
	 */
	String tag = "connection/connectionBaby";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_baby);

		initRes();
		initEvent();
		// A Baby extra means edit mode; without one the screen adds a new record.
		mBaby = (Baby) getIntent().getSerializableExtra("Baby");
		if (mBaby != null) {
			isadd = false;
			edit_baby_name.setText(mBaby.babyName);
			edit_baby_school.setText(mBaby.kindergartenName);
			Utils.loadImage(this,iv_heard, mBaby.headUrl);
			// Seeding the shared address lets onResume show the current school and class, and lets
			// the class chooser receive the kindergarten id.
			ChooseAddrActivity.getAddr().kindergartenName = mBaby.kindergartenName;
			ChooseAddrActivity.getAddr().kindergartenId = mBaby.kindergartenId;
			ChooseAddrActivity.getAddr().classesName = mBaby.className;
			ChooseAddrActivity.getAddr().classesId = mBaby.classid;

			edit_relationship.setText(mBaby.relationName);
			edit_height.setText(mBaby.height + "");
			edit_weight.setText(mBaby.weight + "");

			// An existing baby's school cannot be changed here: its row no longer reacts to clicks
			// and its arrow is hidden.
			edit_baby_school_layout.setClickable(false);
			edit_baby_school_arrow.setVisibility(View.GONE);
			
			SpannableString spStr = new SpannableString(content);
			MyClickSpan clickSpan = new MyClickSpan(clickableLinkText);
			// The link is the last 4 characters of content, so the span runs from content.length()
			// - 4 to the end.
			int clickStart=content.indexOf(clickableLinkText);
			spStr.setSpan(clickSpan, clickStart, clickStart+clickableLinkText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			edit_info_txt.setText(spStr);
			edit_info_txt.setMovementMethod(LinkMovementMethod
					.getInstance());

		} else {
			// A fresh address keeps school and class picks left from an earlier visit off this
			// form.
			ChooseAddrActivity.addr = new ChooseAddr();
			isadd = true;
			mBaby = new Baby();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);

		// Runs after onCreate and again each time a chooser screen closes, so the labels follow
		// the shared address.
		edit_baby_school.setText(ChooseAddrActivity.getAddr().kindergartenName);
		edit_baby_class.setText(ChooseAddrActivity.getAddr().classesName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initRes() {
		iv_heard = (ImageView) findViewById(R.id.iv_heard);
		edit_baby_school_layout = (RelativeLayout) findViewById(R.id.school_layout);
		edit_baby_class_layout = (RelativeLayout) findViewById(R.id.edit_baby_class_layout);
		edit_baby_relation_layout = (RelativeLayout) findViewById(R.id.edit_baby_relation_layout);
		btn_back = (Button) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		right_btn = (Button) findViewById(R.id.right_btn);
		edit_baby_school_arrow = (ImageView) findViewById(R.id.edit_baby_school_arrow);
		edit_baby_name = (EditText) findViewById(R.id.edit_baby_name);
		edit_baby_school = (TextView) findViewById(R.id.edit_baby_school);
		edit_info_txt = (TextView) findViewById(R.id.edit_info_txt);
		edit_baby_class = (TextView) findViewById(R.id.edit_baby_class);
		edit_relationship = (TextView) findViewById(R.id.edit_relationship);
		edit_height = (EditText) findViewById(R.id.edit_height);
		edit_weight = (EditText) findViewById(R.id.edit_weight);
	}

	/**
	 * Only the first empty field among name, school and relationship is reported, in that order,
	 * and nothing is sent. A blank height or weight keeps the value already on mBaby.
	 */
	private void addBaby() {
		String baby_name = edit_baby_name.getText().toString().trim();
		String baby_school = edit_baby_school.getText().toString().trim();
		String classid = ChooseAddrActivity.getAddr().classesId;
		String relationship = edit_relationship.getText().toString().trim();
		String height = edit_height.getText().toString().trim();
		String weight = edit_weight.getText().toString().trim();

		if (baby_name.equals("")) {
			Utils.ToastError(this, "请输入宝宝名称");
		} else if (baby_school.equals("")) {
			Utils.ToastError(this, "请选择宝宝学校");
		}else if (relationship.equals("")) {
			Utils.ToastError(this, "请输入和宝宝关系");
		}else {
			mBaby.babyName = baby_name;
			mBaby.relationName = relationship;
			mBaby.classid = classid;

			if (!height.equals("")) {
				mBaby.height = Integer.parseInt(height);
			}

			if (!weight.equals("")) {
				mBaby.weight = Integer.parseInt(weight);
			}

			postAddBaby(this, mBaby);
		}

	}

	/**
	 * Set in onCreate; false when a Baby arrived in the intent. It picks the endpoint and whether
	 * babyId is sent.
	 */
	boolean isadd = true;

	private void postAddBaby(final Activity context, Baby baby) {
		JsonObject request = new JsonObject();
		request.addProperty("name", baby.babyName);
		request.addProperty("relationName", baby.relationName);

		// headUrl is only sent once a picture was picked on this screen; the upload reply is what
		// fills mBaby.headUrl.
		if (mSelectPath != null) {
			request.addProperty("headUrl", baby.headUrl);
		}
		request.addProperty("classesId", baby.classid);

		request.addProperty("height", baby.height);
		request.addProperty("weight", baby.weight);

		// Editing identifies the record by babyId and switches tag, which stays switched for any
		// later submit.
		if (!isadd) {
			request.addProperty("babyId", mBaby.babyId);
			tag = "account/changeBaby";
		}

		// The progress dialog is passed to the client together with the handler.
		ApiClient.postWithToken(context, tag, request,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog(tag, responseString);
						try {
							// The reply must hold operationStatus and msg; if either is missing or
							// the JSON is malformed, the catch shows a generic error.
							JSONObject response = new JSONObject(responseString);
							Boolean operationStatus = response
									.getBoolean("operationStatus");
							String msg = response.getString("msg");

							if (operationStatus) {
								Utils.ToastSuccess(context, "成功");

								// Only a successful reply closes the screen; otherwise the form
								// stays open with the server's message.
								EditBabyActivity.this.finish();
							} else {

								Utils.ToastError(context, msg);
							}

						} catch (JSONException e) {
							Utils.ToastError(context);
						}

					}
				}, DialogFactory.creatRequestDialog(context, "正在提交……"));
	}

	@Override
	protected void initEvent() {
		iv_heard.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		edit_baby_school_layout.setOnClickListener(this);
		edit_baby_relation_layout.setOnClickListener(this);
		edit_baby_class_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_heard:
			onChoose(this);
			break;
		case R.id.right_btn:
			addBaby();
			break;
		// The chooser starts at province level, and its picks land in the shared address that
		// onResume reads.
		case R.id.school_layout://所在的学校

			Intent i = new Intent(this, ChooseAddrActivity.class);
			i.putExtra("level", ChooseAddrActivity.level_Province);
			startActivity(i);

			break;

		case R.id.edit_baby_class_layout://所在的班级
			// The class list is limited to the kindergarten id held in the shared address.
			Intent i1 = new Intent(this, ChooseAddrActivity.class);
			i1.putExtra("level", ChooseAddrActivity.level_Class);
			i1.putExtra("levelid", ChooseAddrActivity.getAddr().kindergartenId);
			startActivity(i1);

			break;
		case R.id.edit_baby_relation_layout://和宝宝的关系
			Intent r = new Intent(this, Baby_relation_Activity.class);
			// The chosen relationship arrives in the else branch of onActivityResult.
			startActivityForResult(r, REQUEST_RELATION);

			break;
		default:
			break;
		}

	}

	@Override
	protected String getTag() {
		return null;
	}

	public void onChoose(Activity context) {
		// Sent as select_count_mode; with max_select_count 1 the user picks a single image.
		int selectedMode = 0;
		// 选择图片
		Intent intent = new Intent(context, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 1);
		// 选择模式
		intent.putExtra("select_count_mode",
				selectedMode);

		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked image is shown from the local file right away and uploaded straight after,
		// before any submit.
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				// Get the result list of select image paths
				mSelectPath = data
						.getStringArrayListExtra("select_result");
				if (mSelectPath != null && mSelectPath.size() > 0) {
					Utils.loadImageLocal(this,iv_heard, new File(mSelectPath.get(0)));
					postPicture(this, mSelectPath.get(0));
				}

			}

		} else {
			// No data comes back when the relation screen is left without a choice
			String relationship = data != null ? data.getStringExtra("relationship") : null;
			// Every request code other than the image one is read as the relationship result.
			if (relationship != null) {
				edit_relationship.setText(relationship);
			}

		}

	}

	private void postPicture(final Activity context, String imgPath) { // 上传图片
		// The encoded image and its suffix go in two parallel lists with one entry each, keyed to
		// the current babyId.
		String imgdata = ImageUtil.imgToBase64(context, imgPath, null, null);
		ArrayList<String> pictureDataArr = new ArrayList<String>();
		pictureDataArr.add(imgdata);

		ArrayList<String> pictureSuffixArr = new ArrayList<String>();
		String suffix = ImageUtil.readBitmapSuffix(imgPath);
		pictureSuffixArr.add(suffix);

		com.alibaba.fastjson.JSONObject request = new com.alibaba.fastjson.JSONObject();

		request.put("objectId", mBaby.babyId);
		request.put("pictureType", 2);
		request.put("pictureDataArr", pictureDataArr);
		request.put("pictureSuffixArr", pictureSuffixArr);
		ApiClient.postWithToken(context, "account/uploadJpg", request,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("uploadJpg", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							Boolean operationStatus = response
									.getBoolean("operationStatus");
							String msg = response.getString("msg");

							if (operationStatus) {
								// pictureUrlArr is read as a string and then parsed as a JSON
								// array. Its first URL becomes headUrl; an empty array leaves
								// headUrl as it was.
								String pictureUrl = response
										.getString("pictureUrlArr");

								ArrayList<String> list = (ArrayList<String>) JSON.parseArray(
										pictureUrl, String.class);
								if (list != null && list.size() > 0) {
									mBaby.headUrl = list.get(0);
								}
							} else {
								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.ToastError(context);
						}

					}
				});

	}
	
	/**
	 * Shows its span in the nav orange colour with no underline and opens the help screen when
	 * tapped.
	 */
	private class MyClickSpan extends ClickableSpan {

		String text;

		public MyClickSpan(String text) {
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.ff_nav_bg_orange));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// The span reacts only when it was built with the current clickableLinkText.
			if (text != null && text.equals(clickableLinkText)) {
				SettingActivity.toHelper(EditBabyActivity.this);
			}

		}
	}

}
