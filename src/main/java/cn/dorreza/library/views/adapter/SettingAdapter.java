/*
 * Renders setting rows from SettingItem objects: the title is always shown, and a leading icon,
 * trailing icon, subtitle, arrow and notice dot appear only when their fields are non-zero,
 * non-null or true. Every optional view has its visibility set on each bind, so a recycled row
 * never shows parts of the item it held before.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {
	private ArrayList<SettingItem> objects;
	private Activity mContext;	
	private FFApp application;
	public List<SettingItem> getObjects() {
		return objects;
	}

	/**
	 * A null argument is ignored with no redraw; otherwise the list is cleared and refilled, and
	 * addObjects triggers the redraw.
	 */
	public void setObjects(List<SettingItem> objects) {
		if(objects!=null){
		this.objects.clear();
		addObjects(objects);
		}
	}

	public void addObjects(List<SettingItem> objects) {
		this.objects.addAll(objects);
		notifyDataSetChanged();
	}
	public SettingAdapter(Activity context) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		objects = new ArrayList<SettingItem>();

	}
	
	/**
	 * Keeps the caller's list itself, so setObjects clears that same list.
	 */
	public SettingAdapter(Activity context, ArrayList<SettingItem> ls) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		objects = ls;

	}
	static class ViewHolder {
		RelativeLayout layout_my_card ;
		ImageView item_icon; 
		TextView item_title;
		TextView item_sub_title;
		ImageView item_sub_icon;
		ImageView item_sub_arrow;
		ImageView notice_tip;
	}
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public SettingItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_setting, null);
			holder = new ViewHolder();
			holder.layout_my_card = (RelativeLayout) convertView.findViewById(R.id.layout_my_card);
			holder.item_icon=(ImageView)convertView.findViewById(R.id.item_icon);
			holder.item_sub_arrow=(ImageView)convertView.findViewById(R.id.item_sub_arrow);
			holder.item_sub_icon = (ImageView) convertView.findViewById(R.id.item_sub_icon);
			holder.item_sub_title = (TextView) convertView.findViewById(R.id.item_sub_title);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.notice_tip = (ImageView) convertView.findViewById(R.id.notice_tip);//提示小圆点
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SettingItem obj = objects.get(position);
		holder.item_title.setText(obj.item_title);
		
		// Resource id 0 means the item has no leading icon.
		if (obj.item_icon_id==0){
			holder.item_icon.setVisibility(View.GONE);
		}else{
			holder.item_icon.setVisibility(View.VISIBLE);
			holder.item_icon.setImageResource(obj.item_icon_id);
		}
		
		holder.item_sub_arrow.setVisibility(obj.isArrow?View.VISIBLE:View.GONE);
		
		if(obj.item_subicon==0){
			holder.item_sub_icon.setVisibility(View.GONE);
		}else{
			holder.item_sub_icon.setVisibility(View.VISIBLE);
			holder.item_sub_icon.setImageResource(obj.item_subicon);
		}
		
		// Any count above zero shows the dot; the count itself is not displayed.
		holder.notice_tip.setVisibility(obj.NoticeNo>0?View.VISIBLE:View.GONE);
		
		// Only null hides the subtitle; an empty string still shows an empty text view.
		if(obj.item_subtitle==null){
			holder.item_sub_title.setVisibility(View.GONE);
		}else{
			holder.item_sub_title.setVisibility(View.VISIBLE);
			holder.item_sub_title.setText(obj.item_subtitle);
		}
		
		return convertView;
	}

}
