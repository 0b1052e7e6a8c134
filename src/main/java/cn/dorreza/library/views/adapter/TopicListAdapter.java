/*
 * Shows DateTimelineVo entries as rows of week name and two-digit day, where one entry can be
 * highlighted. setSelect writes the isChoose flag on the items themselves, and getView styles each
 * row from that flag, so the selection lives in the data, not in the views.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.DateTimelineVo;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseAdapter{

	private List<DateTimelineVo> objs=new ArrayList<DateTimelineVo>();

	private FFApp application;
	private Context context;

	public TopicListAdapter(Context mContext){
		application=(FFApp)mContext.getApplicationContext();
		this.context=mContext;
	}

	/**
	 * A null argument keeps the current list but still refreshes.
	 */
	public void setObjs(List<DateTimelineVo> objs){
		if(objs!=null)
			this.objs=objs;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public DateTimelineVo getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Leaves exactly one item chosen when index is in range; with 5 items, setSelect(2) sets only
	 * item 2 to true. An index outside 0..size-1 clears every flag.
	 */
	public void setSelect(int index){
		for(int i=0;i<objs.size();i++){
			if(i==index)
			objs.get(i).isChoose=true;
			else
				objs.get(i).isChoose=false;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_topic, null);
			ViewHolder holder=new ViewHolder();
			holder.topic_bg=(LinearLayout)convertView.findViewById(R.id.topic_bg);
			holder.topic_week=(TextView)convertView.findViewById(R.id.topic_week);
			holder.topic_day=(TextView)convertView.findViewById(R.id.topic_day);
			convertView.setTag(holder);
		}

		ViewHolder holder=(ViewHolder)convertView.getTag();
		DateTimelineVo obj=objs.get(position);
		// Both branches set the background and both text colours, so a recycled row never keeps
		// the highlight of the item it showed before.
		if(obj.isChoose){
			holder.topic_bg.setBackgroundResource(R.drawable.time_bg);
			holder.topic_week.setTextColor(Color.parseColor("#ffffff"));
			holder.topic_day.setTextColor(Color.parseColor("#ffffff"));
		}else{
			holder.topic_bg.setBackgroundResource(R.color.font_color_white);
			holder.topic_week.setTextColor(Color.parseColor("#D4D4D4"));
			holder.topic_day.setTextColor(Color.parseColor("#D4D4D4"));
		}
		holder.topic_week.setText(obj.releaseWeek);
		holder.topic_day.setText(obj.twoDigitDate);
		return convertView;
	}

	static class ViewHolder{
		TextView topic_week;
		TextView topic_day;
		LinearLayout topic_bg;
	}

}
