/*
 * Feeds a menu list of book labels, showing each label name and highlighting one selected row. The
 * list can come through the constructor or setList, and setSelectItem chooses the highlighted
 * position.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.BookLabel;

import java.util.ArrayList;

public class ChannelLeftAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BookLabel> channel_Items;
	
	/**
	 * This constructor leaves the list null, so setList has to run before the list is drawn,
	 * because getCount reads its size.
	 */
	public ChannelLeftAdapter(Context c) {
		mContext = c;
	}
	public ChannelLeftAdapter(Context c,ArrayList<BookLabel> channel_Items) {
		mContext = c;
		this.channel_Items = channel_Items;
	}
	/**
	 * Only swaps the list reference; neither this nor setSelectItem calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<BookLabel> channel_Items) {
		this.channel_Items = channel_Items;
	}
	@Override
	public int getCount() {
		return channel_Items.size();
	}

	@Override
	public BookLabel getItem(int position) {
		return channel_Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	//用来判断哪个被选中，开始为0
	public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
 
    private int selectItem = 0;
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null){
			convertView =LayoutInflater.from(mContext).inflate(R.layout.menu_list_item,null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.menu_list_item_text = (TextView) convertView.findViewById(R.id.menu_list_item_text);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.menu_list_item_text.setText(channel_Items.get(position).labelName);

		// The background is cleared on rows that are not selected because a recycled view may
		// still carry the highlight from the earlier selected row.
		if(selectItem == position){
			convertView.setBackgroundResource(R.drawable.navigation_list_pressed_color);
		}else{
			convertView.setBackgroundResource(0);
		}
		
		return convertView;
	
	}
	static class ViewHolder {
		ImageView icon;
		TextView menu_list_item_text;
	}
   
}
