/*
 * Backs a list whose rows each show a titled group of labels in a nested grid, and opens
 * SearchResultActivity when a non-empty label is tapped. Each row binds one LabelTypeVo: its name
 * goes to the title, and its showType and labelArr go to the row's own HomeSearchGridAdapter,
 * which is then told to redraw. One click listener instance is shared by every row's grid. It
 * finds the tapped label through the adapter of the grid that fired, so it keeps no per-row state.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.SearchResultActivity;
import cn.dorreza.library.net.bean.shop.LabelTypeVo;
import cn.dorreza.library.net.bean.shop.LabelVo;
import cn.dorreza.library.views.controls.MeasureGridView;

import java.util.List;

public class HomeSearchAdapter extends BaseAdapter {
	private Activity mContext;
	private FFApp application;
	private List<LabelTypeVo> objects;
	
	/**
	 * Sharing is possible because onItemClick gets the grid as parent and reads the label from
	 * that grid's adapter, not from this adapter.
	 */
	private myOnItemClickListener ilistener = new myOnItemClickListener();
	public HomeSearchAdapter(Activity context,List<LabelTypeVo> ls) {
		mContext=context;
		application =(FFApp)mContext.getApplicationContext();
		// The caller's list is kept by reference, so getCount and getView always read its current
		// contents; a null list fails in getCount.
		objects=ls;
	}

	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return objects.get(arg0);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and grid wiring happen only for fresh rows; a recycled row reuses the holder
		// stored in its tag.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_search, null);
			ViewHolder holder = new ViewHolder();
			holder.home_top = (RelativeLayout) convertView.findViewById(R.id.home_top);
			holder.gridView = (MeasureGridView)convertView.findViewById(R.id.grid);
			// The grid adapter is created once per inflated row and kept when the row is recycled;
			// later binds swap its showType and list and tell the grid.
			HomeSearchGridAdapter adapter =new HomeSearchGridAdapter(mContext);
			holder.gridView.setAdapter(adapter);	 
			holder.gridView.setOnItemClickListener(ilistener);
			holder.home_item_title=(TextView) convertView.findViewById(R.id.home_item_title);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LabelTypeVo obj = objects.get(position);
		holder.home_top.setTag(position);
		// The grid adapter gets showType and the label list before notifyDataSetChanged, so a
		// recycled grid redraws with this row's labels and display mode instead of the previous
		// row's.
		holder.home_item_title.setText(obj.labelTypeName);
		((HomeSearchGridAdapter)holder.gridView.getAdapter()).showType=obj.showType;
		((HomeSearchGridAdapter)holder.gridView.getAdapter()).setList(obj.labelArr);
		((HomeSearchGridAdapter)holder.gridView.getAdapter()).notifyDataSetChanged();
		return convertView;
	}
	 
	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// parent is the grid of the tapped row, so position indexes that row's labels, not the
			// outer group list.
			LabelVo vo = ((HomeSearchGridAdapter)parent.getAdapter()).getItem(position);
			// Empty placeholder cells are drawn invisible by the grid adapter and are ignored
			// here, so they open nothing.
			if(!vo.isEmpty) {
				
				Intent intent=new Intent(mContext,SearchResultActivity.class);
				// labelId is sent as a String by concatenating it with ""; for example 42 becomes
				// "42".
				intent.putExtra("labelId", ""+vo.labelId);
				intent.putExtra("labelName", vo.labelName);
				mContext.startActivity(intent);
			}
		} 
		
	}
	
	/**
	 * Caches the views found once per inflated row, so rebinding skips findViewById.
	 */
	static class ViewHolder {
		MeasureGridView gridView;
	 
		RelativeLayout home_top;
		TextView home_item_title ;
	}
}
