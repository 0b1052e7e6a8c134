/*
 * Lets the user pick a province, a city and a district from three lists filled from the server.
 * Loading cascades: when provinces arrive, the cities of the first province are requested, and
 * when cities arrive, the districts of the first city are requested, so each lower list belongs to
 * the row highlighted above it. Tapping a province or a city reloads the levels beneath it. OK
 * reads the highlighted row of each adapter, packs the ids and names into a ShippingAddressVo and
 * hands it to the listener, and either button closes the dialog.
 */
package cn.dorreza.library.views.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Addr;
import cn.dorreza.library.net.bean.AddrCity;
import cn.dorreza.library.net.bean.AddrDistric;
import cn.dorreza.library.net.bean.AddrProvince;
import cn.dorreza.library.net.bean.shop.ShippingAddressVo;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogChooseAddr extends Dialog implements
		View.OnClickListener {
	private Button btn_ok;
	private Button btn_cancel;
	/**
	 * Level codes passed to loadAddrData. They choose the endpoint, the request field and which
	 * list the response fills.
	 */
	public static final int level_Province =0;
	public static final int level_City =1;
	public static final int level_Distric =2;
	/**
	 * Selected row per level. These are restored in onStart and saved when OK is pressed, and
	 * when a tap reloads the levels below, so that they always fit the lists shown.
	 */
	int provinceIndex=0;
	int cityIndex=0 ;
	int districtIndex=0 ;
	Activity mContext;
	/**
	 * Hold the parsed server rows for each level. Each list is replaced by a new one on every
	 * response, and its row positions match the adapter built from it.
	 */
	ArrayList<AddrProvince> provincelist= new ArrayList<AddrProvince>() ;
	ArrayList<AddrCity> citylist= new ArrayList<AddrCity>() ;
	ArrayList<AddrDistric> Districdlist= new ArrayList<AddrDistric>() ;
	ListView provinceView;
	ListView cityView;
	ListView districtView;
	SlotMachineAdapter pAdapter;
	SlotMachineAdapter cAdapter;
	SlotMachineAdapter dAdapter;
	/**
	 * Endpoint name of the latest request, also used as the log tag for responses.
	 */
	String tag="";
	public DialogChooseAddr(final Activity context) {
		super(context, R.style.ImageDialog);
		mContext=context;
		Window window = getWindow();
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.x = 0;
		// The window's y offset is set to the value from Utils.getScreenHeight. Full width and
		// content height are set after the layout is applied.
		wl.y = Utils.getScreenHeight(context);
		window.setAttributes(wl);
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.pop_choose_addr);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initRes();
		initWheel();
	}

	private void initRes() {
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	private void initWheel() {
		provinceView = (ListView) this.findViewById(R.id.slot_1);
		cityView = (ListView) this.findViewById(R.id.slot_2);
		districtView = (ListView) this.findViewById(R.id.slot_3);
		// Starts the cascade. The province request carries no id, so the value passed here is not
		// sent.
		loadAddrData(mContext, level_Province, "0");
		provinceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// A new province invalidates its cities. The response replaces the city adapter,
				// resets cityIndex to 0 and in turn reloads the districts. For example, tapping
				// row 3 highlights it at once, and city 0 of that province is highlighted when the
				// response arrives.
				loadAddrData(mContext, level_City, provincelist.get(position).provinceId);
				provinceIndex = position;
				SlotMachineAdapter a =(SlotMachineAdapter) parent.getAdapter();
				a.setSelectItem(position);
			}
		});
		cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				loadAddrData(mContext, level_Distric, citylist.get(position).cityId);
				cityIndex = position;
				SlotMachineAdapter a =(SlotMachineAdapter) parent.getAdapter();
				a.setSelectItem(position);
			}
		});
		// District taps only move the highlight, which callBack reads when OK is pressed.
		districtView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
									long id) {
				SlotMachineAdapter a =(SlotMachineAdapter) parent.getAdapter();
				a.setSelectItem(position);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only OK produces a result; both buttons then reach dismiss.
		switch (v.getId()) {
			case R.id.btn_ok:
				callBack();
				break;
		}
		this.dismiss();
	}
	/**
	 * Restores the last confirmed selections. The adapters are created only when each level's
	 * response arrives, so a level that has not loaded yet is skipped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (pAdapter != null) {
			pAdapter.setSelectItem(provinceIndex);
			provinceView.setSelection(provinceIndex);
			pAdapter.notifyDataSetInvalidated();
		}
		if (cAdapter != null) {
			cAdapter.setSelectItem(cityIndex);
			cityView.setSelection(cityIndex);
			cAdapter.notifyDataSetInvalidated();
		}
		if (dAdapter != null) {
			dAdapter.setSelectItem(districtIndex);
			districtView.setSelection(districtIndex);
			dAdapter.notifyDataSetInvalidated();
		}
	}

	public void callBack(){
		// Nothing is chosen before the three levels have loaded.
		if (dAdapter == null) return;
		// Copies the highlighted rows into the saved indexes, so reopening the dialog restores
		// them in onStart. Whenever dAdapter exists, pAdapter and cAdapter exist too, because
		// districts are only requested or cleared from a city response or a city tap, and both
		// come after the province list.
		provinceIndex=pAdapter.getSelectItem();
		cityIndex=cAdapter.getSelectItem();
		districtIndex=dAdapter.getSelectItem();
		ShippingAddressVo vo =new ShippingAddressVo();
		// The size checks leave a level's fields unset when its list is empty. For example, a
		// province with no cities gives a result with province fields only.
		if(provincelist.size()>0){
			vo.provinceId=provincelist.get(provinceIndex).provinceId;
			vo.provinceName=provincelist.get(provinceIndex).provinceName;
		}
		if(citylist.size()>0){
			vo.cityId= citylist.get(cityIndex).cityId;
			vo.cityName= citylist.get(cityIndex).cityName;
		}
		if(Districdlist.size()>0){
			vo.districtId= Districdlist.get(districtIndex).districtId;
			vo.districtName= Districdlist.get(districtIndex).districtName;
		}
		if (onChooseResult != null) {
				onChooseResult.onClick(vo);
		}

	}
	// 加载省/市/区数据，上一级加载完成后自动加载下一级的第一项
	private void loadAddrData(final Activity context, final int level, String id) {
		// Any other level is ignored, so no request is made.
		if(level<0||level>2)return;
		JsonObject request=new JsonObject();
		switch (level){
			case level_Province:
				tag="getProvinceArr";
				break;
			case level_City:
				tag="getCityArr";
				request.addProperty("provinceId",id);
				break;
			case level_Distric:
				tag="getDistrictArr";
				request.addProperty("cityId",id);
				break;
		}
		ApiClient.getWithToken(context, "connection/"+tag,request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog(tag,responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					// A false operationStatus, or a missing field such as msg, ends in the same
					// error toast, and the lists shown stay as they were.
					Boolean operationStatus=response.getBoolean("operationStatus");
					response.getString("msg");
					if(operationStatus){
						switch (level){
							case level_Province:
								String data = response.getString("provinceArr");
								provincelist= (ArrayList<AddrProvince>) JSON.parseArray(data, AddrProvince.class);
								// A fresh adapter for each response starts with row 0 highlighted,
								// which matches the first-item cascade below.
								pAdapter =new SlotMachineAdapter(mContext);
								pAdapter.setProvinceList(provincelist);
								provinceView.setAdapter(pAdapter);
								if (provincelist.size() > 0) loadAddrData(context,level_City, provincelist.get(0).provinceId);
								break;
							case level_City:
								String data1 = response.getString("cityArr");
								citylist = (ArrayList<AddrCity>) JSON.parseArray(data1, AddrCity.class);
								cAdapter =new SlotMachineAdapter(mContext);
								cAdapter.setCityList(citylist);
								cityView.setAdapter(cAdapter);
								// Kept in step with the new adapter, so the saved index cannot
								// point past a shorter list.
								cityIndex = 0;
								// A province without cities has no districts either.
								if (citylist.size() > 0) {
									loadAddrData(context,level_Distric, citylist.get(0).cityId);
								} else {
									// An empty adapter is still set, so the old districts
									// disappear and callBack can run.
									Districdlist = new ArrayList<AddrDistric>();
									dAdapter = new SlotMachineAdapter(mContext);
									districtView.setAdapter(dAdapter);
								}
								break;
							case level_Distric:
								String data2 = response.getString("districtArr");
								Districdlist = (ArrayList<AddrDistric>) JSON.parseArray(data2, AddrDistric.class);
								dAdapter =new SlotMachineAdapter(mContext);
								dAdapter.setDistric(Districdlist);
								districtView.setAdapter(dAdapter);
								districtIndex = 0;
								break;
						}
					}else {
						Utils.ToastError(context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.ToastError(context);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.ToastError(context);
			}
		});
	}
	private OnChooseResult onChooseResult;
	public interface OnChooseResult {
		void onClick(ShippingAddressVo vo);
	}
	public void setOnChooseResultListener(OnChooseResult listener) {
		onChooseResult = listener;
	}
	/**
	 * Turns province, city and district rows into generic Addr rows with addrId and addrName, and
	 * tracks one highlighted position.
	 */
	private class SlotMachineAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Addr> objects = new ArrayList<Addr>();

		public SlotMachineAdapter(Context context) {
			this.context = context;
		}
		public SlotMachineAdapter(Context context, ArrayList<Addr> objects) {
			this.context = context;
			if (objects != null) {
				this.objects = objects;
			}
		}
		/**
		 * The set methods append to objects, so each adapter is filled only once, right after it
		 * is created.
		 */
		public void setProvinceList(ArrayList<AddrProvince> list) {
			for(int i=0;i<list.size();i++){
				Addr a=new Addr();
				a.addrId=list.get(i).provinceId;
				a.addrName=list.get(i).provinceName;
				objects.add(a);
			}
		}
		public void setCityList(ArrayList<AddrCity> list) {
			for(int i=0;i<list.size();i++){
				Addr a=new Addr();
				a.addrId=list.get(i).cityId;
				a.addrName=list.get(i).cityName;
				objects.add(a);
			}
		}
		public void setDistric(ArrayList<AddrDistric> list) {
			for(int i=0;i<list.size();i++){
				Addr a=new Addr();
				a.addrId=list.get(i).districtId;
				a.addrName=list.get(i).districtName;
				objects.add(a);
			}
		}
		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the dialog works by position only.
			return 0;
		}

		int selectItem = 0;

		public int getSelectItem() {
			return selectItem;
		}
		/**
		 * Notifying redraws the rows, so the highlight moves at once.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_pop_addr, null);
				holder = new ViewHolder();
				holder.addr_name = (TextView) convertView.findViewById(R.id.addr_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addr_name.setText(objects.get(position).addrName);
			if (selectItem == position) {
				convertView.setBackgroundResource(R.drawable.navigation_list_pressed_color);
			} else {
				// Clearing the background is needed because a recycled row may still carry the
				// highlight of another position.
				convertView.setBackgroundResource(0);
			}
			return convertView;
		}
		class ViewHolder {
			TextView addr_name;
		}
	}
}
