/*
 * A five-step drill-down picker for province, city, district, kindergarten and class. Each step is
 * a new instance of this activity, started with the next level and the parent id as intent extras.
 * On create, loadAddrData fetches the list for that level from a "connection/" endpoint, stores it
 * in the matching list field and shows it through AddrAdapter. Kindergarten and class picks are
 * recorded in the static ChooseAddr from getAddr, which is shared by every instance. A class pick
 * opens EditBabyActivity instead of another level.
 */
package cn.dorreza.library.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.EditBabyActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.AddrCity;
import cn.dorreza.library.net.bean.AddrClass;
import cn.dorreza.library.net.bean.AddrDistric;
import cn.dorreza.library.net.bean.AddrKindergarten;
import cn.dorreza.library.net.bean.AddrProvince;
import cn.dorreza.library.net.bean.ChooseAddr;
import cn.dorreza.library.views.adapter.AddrAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddrActivity extends Activity {
	private final String mPageName = "选择省份/城市/地区/幼儿园/班级页面";
	private RelativeLayout title_bar;
	private ImageButton btn_back;
	private TextView txt_title;
	private ListView addr_list;
	/**
	 * The levels run 0 to 4 in drill-down order. loadAddrData rejects values outside this range,
	 * and each tap moves to level plus one.
	 */
	public static final int level_Province = 0;// 省级别
	public static final int level_City = 1;
	public static final int level_Distric = 2;
	public static final int level_Kin = 3;// 幼儿园
	public static final int level_Class = 4; // 班级
	/**
	 * Each list is filled only for the level this instance shows. Item positions from the ListView
	 * index into that list.
	 */
	ArrayList<AddrProvince> provincelist=new ArrayList<AddrProvince>();
	ArrayList<AddrCity>citylist=new ArrayList<AddrCity>();
	ArrayList<AddrDistric> Districdlist=new ArrayList<AddrDistric>();
	ArrayList<AddrKindergarten> Kinlist=new ArrayList<AddrKindergarten>();
	ArrayList<AddrClass> Classlist=new ArrayList<AddrClass>();
	private int level = 0;
	/**
	 * Static, so picks survive across the chain of picker screens and stay readable from
	 * EditBabyActivity. It is created lazily by getAddr.
	 */
	public static ChooseAddr addr;
	public static final String LEVEL = "level";
	public static final String LEVELID = "levelid";
	private myOnItemClickListener ilistener = new myOnItemClickListener();
	AddrAdapter mAdapter;
	FileCache fileCache;
	/**
	 * Holds the endpoint suffix for the current load. It is used both in the request URL and as
	 * the log tag.
	 */
	String tag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addr);
		initRes();
		initEvent();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initRes() {
		fileCache = new FileCache(this);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		addr_list = (ListView) findViewById(R.id.addr_list);
		// Without a LEVEL extra the screen starts at the province level. The province level reads
		// no LEVELID, so the id is null there and is not sent.
		level = getIntent().getIntExtra(LEVEL, level_Province);
		String id = getIntent().getStringExtra(LEVELID);
		loadAddrData(this, level, id);
		// This switch has no default, so a level outside 0 to 4 leaves the title unset and, with
		// no request made, the list empty.
		switch (level) {
		case level_Province:
			txt_title.setText("选择省份");
			break;
		case level_City:
			txt_title.setText("选择城市");
			break;
		case level_Distric:
			txt_title.setText("选择地区");
			break;
		case level_Kin:
			txt_title.setText("选择幼儿园");
			break;
		case level_Class:
			txt_title.setText("选择班级");
			break;
		}

	}

	/**
	 * Every write to the shared selection goes through this method, so the object exists before
	 * any field is set.
	 */
	public static ChooseAddr getAddr() {
		if (addr == null) {
			addr = new ChooseAddr();
		}
		return addr;

	}

	private void initEvent() {
		addr_list.setOnItemClickListener(ilistener);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns to the previous picker level, whose list is still loaded.
				finish();
			}
		});
	}

	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent nextIntent = new Intent(ChooseAddrActivity.this,
					ChooseAddrActivity.class);
			// For example, on the city level tapping position 2 starts a new picker with level 2
			// (district) and LEVELID set to citylist.get(2).cityId.
			switch (level) {
			case level_Province:
				nextIntent.putExtra(ChooseAddrActivity.LEVEL,
						ChooseAddrActivity.level_City);
				nextIntent.putExtra(ChooseAddrActivity.LEVELID, provincelist
						.get(position).provinceId);
				break;
			case level_City:
				nextIntent.putExtra(ChooseAddrActivity.LEVEL,
						ChooseAddrActivity.level_Distric);
				nextIntent.putExtra(ChooseAddrActivity.LEVELID, citylist
						.get(position).cityId);
				break;
			case level_Distric:
				nextIntent.putExtra(ChooseAddrActivity.LEVEL,
						ChooseAddrActivity.level_Kin);
				nextIntent.putExtra(ChooseAddrActivity.LEVELID, Districdlist
						.get(position).districtId);
				break;
			case level_Kin:
				nextIntent.putExtra(ChooseAddrActivity.LEVEL,
						ChooseAddrActivity.level_Class);
				nextIntent.putExtra(ChooseAddrActivity.LEVELID, Kinlist
						.get(position).kindergartenId);
				// The kindergarten is recorded as it is tapped, before the class list loads.
				getAddr().kindergartenName=Kinlist.get(position).kindergartenName;
				getAddr().kindergartenId=Kinlist.get(position).kindergartenId;
				break;
			case level_Class:
				// Replacing the intent drops the LEVEL and LEVELID extras. The chosen kindergarten
				// and class reach the next screen only through the static addr.
				nextIntent = new Intent(ChooseAddrActivity.this, EditBabyActivity.class);
				getAddr().classesId=Classlist.get(position).classesId;
				getAddr().classesName=Classlist.get(position).classesName;
				break;
			}
			// Each step stacks a new activity rather than replacing this one.
			startActivity(nextIntent);
		}

	}
	


	private void loadAddrData(final Activity context, final int level,
			String Connectionid) {

		if (level > level_Class || level < level_Province) {
			return;
		}
		// Gson object carrying the query parameters. The province request sends none, and each
		// deeper level sends its parent's id under that parent's key.
		JsonObject request = new JsonObject();
		switch (level) {
		case level_Province:
			tag = "getProvinceArr";
			break;
		case level_City:
			tag = "getCityArr";
			request.addProperty("provinceId", Connectionid);
			break;
		case level_Distric:
			tag = "getDistrictArr";
			request.addProperty("cityId", Connectionid);
			break;
		case level_Kin:
			tag = "getKindergartenArr";
			request.addProperty("districtId", Connectionid);
			break;
		case level_Class:
			tag = "getClassesArr";
			request.addProperty("kindergartenId", Connectionid);
			break;
		}
		// The path is built from tag, for example "connection/getCityArr" for the city level.
		ApiClient.getWithToken(context, "connection/" + tag, request,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Utils.ToastError(context);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Utils.Tlog(tag, response);

					
						try {
							JSONObject result = new JSONObject(response);
							Boolean operationStatus = result
									.getBoolean("operationStatus");
							String msg = result.getString("msg");
							if (operationStatus) {
								// A fresh adapter is made per response, and only the setter
								// matching this level is called.
								mAdapter=new AddrAdapter(context);
								switch (level) {
								case level_Province:
									// Each level reads its own array key from the response, for
									// example "provinceArr" here and "cityArr" for cities.
									ChooseAddrActivity.this.provincelist = (ArrayList<AddrProvince>) JSON.parseArray(
											result.getString("provinceArr"),
											AddrProvince.class);
									
									mAdapter.setProvinceList(ChooseAddrActivity.this.provincelist);
									break;
									
								case level_City:
									 citylist = (ArrayList<AddrCity>) JSON.parseArray(
											result.getString("cityArr"),
											AddrCity.class);
									mAdapter.setCityList(citylist);
								    break;
								case level_Distric:
									 Districdlist =(ArrayList<AddrDistric>) JSON.parseArray(
											result.getString("districtArr"),
											AddrDistric.class);
									mAdapter.setDistric(Districdlist);
									break;
								case level_Kin:
									 Kinlist =(ArrayList<AddrKindergarten>) JSON.parseArray(
											result.getString("kindergartenArr"),
											AddrKindergarten.class);
									mAdapter.setKinList(Kinlist);
									break;
								case level_Class:
									Classlist =(ArrayList<AddrClass>) JSON.parseArray(
											result.getString("classesArr"),
											AddrClass.class);
									mAdapter.setclassList(Classlist);
									break;
								default:break;
								}
								// The adapter is set only after a successful parse, so taps arrive
								// only once the matching list field is filled.
								addr_list.setAdapter(mAdapter);
							} else {
								Utils.ToastError(context);
							}

						} catch (JSONException e) {
							// Parse errors are logged and a generic error toast is shown.
							e.printStackTrace();
							Utils.ToastError(context);
						}

					}

				});

	}

}
