/*
 * Turns province, city, district, kindergarten and class lists into one flat list of Addr id/name
 * pairs. Each row shows the name from item_list_addr. Every set method appends to the shared
 * objects list and does not notify the view, so the caller must call notifyDataSetChanged after
 * filling it.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.Addr;
import cn.dorreza.library.net.bean.AddrCity;
import cn.dorreza.library.net.bean.AddrClass;
import cn.dorreza.library.net.bean.AddrDistric;
import cn.dorreza.library.net.bean.AddrKindergarten;
import cn.dorreza.library.net.bean.AddrProvince;

import java.util.ArrayList;

public class AddrAdapter extends BaseAdapter {

	private Context mContext;
	private FFApp application;
	/**
	 * Starts empty and is filled only through the set methods below.
	 */
	private ArrayList<Addr> objects = new ArrayList<Addr>();

	public AddrAdapter(Context context) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
	}

	/**
	 * Each entry becomes a new Addr holding provinceId and provinceName, in input order, after any
	 * entries already present. An empty list adds nothing.
	 */
	public void setProvinceList(ArrayList<AddrProvince> list){
		for (int i = 0; i < list.size();i++){
			Addr a = new Addr();
			a.addrId = list.get(i).provinceId;
			a.addrName = list.get(i).provinceName;
			objects.add(a);
		}
	}

	/**
	 * Same copy-and-append as the province list, using cityId and cityName.
	 */
	public void setCityList(ArrayList<AddrCity> list){
		for (int i = 0; i < list.size();i++){
			Addr a = new Addr();
			a.addrId = list.get(i).cityId;
			a.addrName = list.get(i).cityName;
			objects.add(a);
		}
	}

	/**
	 * Appends one Addr per district, from districtId and districtName.
	 */
	public void setDistric(ArrayList<AddrDistric> list){
		for (int i = 0; i < list.size();i++){
			Addr a = new Addr();
			a.addrId = list.get(i).districtId;
			a.addrName = list.get(i).districtName;
			objects.add(a);
		}
	}

	/**
	 * Appends one Addr per kindergarten, from kindergartenId and kindergartenName.
	 */
	public void setKinList(ArrayList<AddrKindergarten> list){
		for (int i = 0; i < list.size();i++){
			Addr a = new Addr();
			a.addrId = list.get(i).kindergartenId;
			a.addrName = list.get(i).kindergartenName;
			objects.add(a);
		}
	}

	/**
	 * Appends one Addr per class, from classesId and classesName.
	 */
	public void setclassList(ArrayList<AddrClass> list){
		for (int i = 0; i < list.size();i++){
			Addr a = new Addr();
			a.addrId = list.get(i).classesId;
			a.addrName = list.get(i).classesName;
			objects.add(a);
		}
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Addr getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are always 0, so callers needing the address id must read getItem(position).addrId.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated without a parent, and the holder caches the name view so recycled rows skip
			// findViewById.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_addr, null);
			ViewHolder holder = new ViewHolder();
			holder.addr_name = (TextView) convertView.findViewById(R.id.addr_name);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Addr ad = objects.get(position);
		holder.addr_name.setText(ad.addrName);
		return convertView;
	}

	static class ViewHolder {
		TextView addr_name;
	}

}
