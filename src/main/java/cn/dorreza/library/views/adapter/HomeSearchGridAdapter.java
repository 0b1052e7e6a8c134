/*
 * Supplies the cells of one label grid: each cell has a text and an icon loaded with Glide. The
 * adapter owns its ArrayList, which setList refills, and showType chooses which of text and icon a
 * cell shows. Neither setList nor a change to showType notifies the grid, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.shop.LabelVo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchGridAdapter extends BaseAdapter {
	private Context mContext;
	private FFApp application;
	/**
	 * Owned list, never replaced; setList copies element references into it, so later changes to
	 * the caller's list do not reach the grid.
	 */
	private List<LabelVo> objects = new ArrayList<LabelVo>();

	/**
	 * Read at bind time: 1 shows only the icon, 2 only the text, and any other value, such as 0,
	 * shows both.
	 */
	public int showType;
	 

	public HomeSearchGridAdapter(Context context) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
	}

	public HomeSearchGridAdapter(Context context, List<LabelVo> ls) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		setList(ls);
	}

	public void setList(List<LabelVo> ls) {
		// Clears first and then copies, so ls must not be null, and passing this adapter's own
		// list would leave it empty.
		objects.clear();
		objects.addAll(ls);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public LabelVo getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_cate_item, null);
			ViewHolder holder = new ViewHolder();
			holder.cate_img = (ImageView) convertView
					.findViewById(R.id.cate_img);
			holder.cate_txt = (TextView) convertView.findViewById(R.id.cate_txt);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LabelVo obj = objects.get(position);
		// Cells for non-empty labels get their text and icon, then the visibility chosen by
		// showType.
		if (!obj.isEmpty) {
			holder.cate_txt.setText(obj.labelName);
			// The icon is loaded even when showType 2 hides it.
			Glide.with(mContext).load(obj.iconUrl).into(holder.cate_img);
			switch (showType)
			{
				case 1:
				{
					holder.cate_txt.setVisibility(View.GONE);
					holder.cate_img.setVisibility(View.VISIBLE);
				}
				break;
				case 2:
				{
					holder.cate_txt.setVisibility(View.VISIBLE);
					holder.cate_img.setVisibility(View.GONE);
				}
				break;
				default:
				{
					holder.cate_txt.setVisibility(View.VISIBLE);
					holder.cate_img.setVisibility(View.VISIBLE);
				}
				break;
			}
			
		}
		else
		{
			// Empty labels use INVISIBLE rather than GONE, so the cell keeps its space in the
			// grid. A recycled cell's old text and image are hidden, not cleared.
			holder.cate_txt.setVisibility(View.INVISIBLE);
			holder.cate_img.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView cate_img;
		TextView cate_txt;
	}
}
