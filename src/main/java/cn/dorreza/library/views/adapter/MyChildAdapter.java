/*
 * Lists the user's babies with name, kindergarten, class and head image, and marks the default
 * baby with a check image. Each row's edit icon opens EditBabyActivity with the Baby under the
 * extra "Baby". A single listener instance serves every row. It reads the Baby from the icon's
 * tag, which getView refreshes on each bind.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.EditBabyActivity;
import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.Baby;

import java.util.ArrayList;

public class MyChildAdapter extends BaseAdapter {
	private Context mContext;
	private FFApp application;
    /**
     * Shared by all rows; the clicked view's tag supplies the Baby, so the listener holds no row
     * state.
     */
    MyOnClickListener listener=new  MyOnClickListener();
	private ArrayList<Baby> objects;
	public MyChildAdapter(Context context,ArrayList<Baby> ls) {
		mContext=context;
		application =(FFApp)mContext.getApplicationContext();
		// The caller's list is kept by reference; getCount and getView read it live.
		objects=ls;
	}
 
	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public Baby getItem(int position)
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_mychild, null);
			ViewHolder holder = new ViewHolder();
			holder.iv_heard = (ImageView) convertView.findViewById(R.id.iv_heard);
			holder.chooseed_img = (ImageView) convertView.findViewById(R.id.chooseed_img);
			holder.layout_my_child = (RelativeLayout) convertView.findViewById(R.id.layout_my_child);
			holder.notice_title = (TextView) convertView.findViewById(R.id.notice_title);
			holder.baby_class = (TextView) convertView.findViewById(R.id.baby_class);
			holder.notice_time = (TextView) convertView.findViewById(R.id.notice_time);
			holder.edit_baby=(ImageView) convertView.findViewById(R.id.edit_baby);

			// The listener is attached once per inflated row, not on every bind.
			holder.edit_baby.setOnClickListener(listener);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Baby info = objects.get(position);

		// The tag is reset on every bind, so a recycled row edits the baby it now shows, not the
		// one it showed before.
		holder.edit_baby.setTag(info);
		holder.notice_title.setText(info.babyName);
		holder.notice_time.setText(info.kindergartenName);
		holder.baby_class.setText(info.className);
 
		 
		Utils.loadImage(mContext, holder.iv_heard,info.headUrl);
		// Visibility is set in both branches, so a recycled row does not keep the check image of a
		// previous default baby.
		if(info.isDefault)
		{
			holder.chooseed_img.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.chooseed_img.setVisibility(View.GONE);
		}
		return convertView;
	}
	private class  MyOnClickListener implements View.OnClickListener{
		 

		@Override
		public void onClick(View v) {
			// Only edit_baby is given this listener, so any other id falls to the empty default
			// branch.
			switch (v.getId()) {
			 
				case R.id.edit_baby:
					Baby obj=(Baby)v.getTag();
					Intent i=new Intent(mContext,EditBabyActivity.class);
					// This putExtra overload requires Baby to implement Serializable or
					// Parcelable.
					i.putExtra("Baby", obj);
					mContext.startActivity(i);
					break;
	
				default:
					break;
			}
		} 
		
	}
		

	static class ViewHolder {
		ImageView iv_heard;
		ImageView chooseed_img;
		RelativeLayout layout_my_child;
		TextView notice_title ;
		TextView notice_time ;
		TextView baby_class ;
		ImageView edit_baby;
	}
}
