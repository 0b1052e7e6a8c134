/*
 * Shows one row per SettingItem: a title, an editable content field with a hint, and an optional
 * arrow button. The list can be replaced or extended, and both paths notify the view. getObjects
 * hands out the live list itself.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;

import java.util.ArrayList;
import java.util.List;

public class ListSettingAdapter extends BaseAdapter {
	private Activity mContext;
	private FFApp application;
	private ArrayList<SettingItem> objects;
	
	 
	/**
	 * Returns the live list; changes made through it appear only after notifyDataSetChanged.
	 */
	public List<SettingItem> getObjects() {
		return objects; 
	}

 
	public void setObjects(List<SettingItem> objects) {
		// A null argument is ignored and the current rows stay.
		if(null!=objects){
			// Clears before copying, so passing getObjects() back in would empty the list before
			// it is copied.
			this.objects.clear();
			addObjects(objects);
		}
	}
	public void addObjects(List<SettingItem> objects) {
		// addAll throws NullPointerException for a null list; only setObjects checks for null.
		this.objects.addAll(objects);
		notifyDataSetChanged();
	}
	
	public ListSettingAdapter(Activity context) {
		mContext=context;
		application =(FFApp)mContext.getApplicationContext();
		objects = new ArrayList<SettingItem>();
	}
	
	public ListSettingAdapter(Activity context,ArrayList<SettingItem> ls) {
		mContext=context;
		application =(FFApp)mContext.getApplicationContext();
		// Keeps the caller's list by reference, so setObjects and addObjects change that same
		// list.
		objects=ls;
	}

	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public SettingItem getItem(int position)
	{
		return objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_info, null);
			ViewHolder holder = new ViewHolder();
			holder.info_title = (TextView) convertView.findViewById(R.id.info_title);
			holder.info_content = (EditText)convertView.findViewById(R.id.info_content);
			holder.info_arrow = (ImageButton)convertView.findViewById(R.id.info_arrow);
			 
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		SettingItem obj = objects.get(position);
		holder.info_title.setText(obj.item_title);
		// The subtitle and the hint are both set; the EditText shows the hint only while its text
		// is empty.
		holder.info_content.setText(obj.item_subtitle);
		holder.info_content.setHint(obj.hint);
		// GONE, not INVISIBLE, so rows without an arrow give its space to the other views.
		holder.info_arrow.setVisibility(obj.isArrow?View.VISIBLE:View.GONE);
		return convertView;
	}
	 
	static class ViewHolder {
		TextView info_title;
		EditText info_content;
		ImageButton info_arrow;
		 
	}
	
}
