/*
 * Renders a tracking timeline from ExpressMsgVo entries, each row showing a dot on a vertical line
 * next to the message text. The first row is styled as current: its line starts 13dp lower, its
 * dot is larger and uses the pressed drawable, and its texts are orange. All other rows get the
 * normal style. Both branches set every one of these properties, because a recycled row may still
 * carry the other style.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.shop.ExpressMsgVo;

import java.util.ArrayList;
import java.util.List;

public class LogisticsAdapter extends BaseAdapter {
	private Context mContext;
	private FFApp application;
	private List<ExpressMsgVo>  objects ;
	
	 
	/**
	 * Returns the live list; changes made through it show only after notifyDataSetChanged.
	 */
	public List<ExpressMsgVo> getObjects() {
		return objects; 
	}

 
	/**
	 * There is no null check here, unlike the constructor: addAll throws NullPointerException for
	 * a null list.
	 */
	public void setObjects(List<ExpressMsgVo> objects) {
			this.objects.clear();
			// Clears first, so passing getObjects() back in would leave the list empty.
			addObjects(objects);
	}
	public void addObjects(List<ExpressMsgVo> objects) {
		this.objects.addAll(objects);
		notifyDataSetChanged();
	}
	
	public LogisticsAdapter(Activity context) {
		// Passing null makes the two-argument constructor create an owned empty list.
		this(context,null);
	}
	public LogisticsAdapter(Activity context,List<ExpressMsgVo> ls) {
		mContext=context;
		application =(FFApp)mContext.getApplicationContext();
		if(null!=ls){
			// A non-null list is kept by reference, so setObjects and addObjects clear and fill
			// the caller's list.
			objects=ls;
		}else{
			objects = new ArrayList<ExpressMsgVo>();
		}
	}

	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public ExpressMsgVo getItem(int position)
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_logistics, null);
			ViewHolder holder = new ViewHolder();
			holder.favorite_img_frame=(FrameLayout) convertView.findViewById(R.id.favorite_img_frame);
			holder.status_xian= convertView.findViewById(R.id.status_xian);
			holder.status_yuan= convertView.findViewById(R.id.status_yuan);
			holder.item_title=(TextView) convertView.findViewById(R.id.item_title);
			holder.item_time=(TextView) convertView.findViewById(R.id.item_time);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ExpressMsgVo obj = objects.get(position);
		holder.item_title.setText(obj.expressMsg);
		// Only position 0 gets the highlighted style. The else branch resets margin, dot size,
		// drawable and colors, so a view recycled from row 0 loses that style.
		if (position==0){
			FrameLayout.LayoutParams lp= (FrameLayout.LayoutParams) holder.status_xian.getLayoutParams();
			// Utils.dip2pix converts 13dp to pixels for the top margin of the line; other rows
			// reset it to 0.
			lp.setMargins(0, Utils.dip2pix(mContext, 13), 0, 0);
			holder.status_xian.setLayoutParams(lp);
			
			FrameLayout.LayoutParams ylp=(FrameLayout.LayoutParams) holder.status_yuan.getLayoutParams();
			// The dot size in pixels is density times 20, truncated by the int cast: density 2.0
			// gives 40px. Normal rows use 15, so density 1.5 gives 22.5, truncated to 22px.
			ylp.width=(int) (Utils.getScreenDensity(mContext)*20);
			ylp.height=(int) (Utils.getScreenDensity(mContext)*20);
			holder.status_yuan.setLayoutParams(ylp);
			
			holder.status_yuan.setBackgroundResource(R.drawable.shape_dot_press);
			
			// Title and time are both colored orange. The else branch switches them back to the
			// dark font color.
			holder.item_title.setTextColor( mContext.getResources().getColor(R.color.ff_orange));
			holder.item_time.setTextColor( mContext.getResources().getColor(R.color.ff_orange));
		 
		}else{
			FrameLayout.LayoutParams lp= (FrameLayout.LayoutParams) holder.status_xian.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			holder.status_xian.setLayoutParams(lp);
			
			
			FrameLayout.LayoutParams ylp=(FrameLayout.LayoutParams) holder.status_yuan.getLayoutParams();
			ylp.width=(int) (Utils.getScreenDensity(mContext)*15);
			ylp.height=(int) (Utils.getScreenDensity(mContext)*15);
			holder.status_yuan.setLayoutParams(ylp);
			
			holder.status_yuan.setBackgroundResource(R.drawable.shape_dot_normal);
			holder.item_title.setTextColor( mContext.getResources().getColor(R.color.font_color_dark));
			holder.item_time.setTextColor( mContext.getResources().getColor(R.color.font_color_dark));
		}
		return convertView;
	}
	 
	static class ViewHolder {
		FrameLayout favorite_img_frame;
		View status_xian;
		View status_yuan;
		TextView item_title;
		TextView item_time;
	}
}
