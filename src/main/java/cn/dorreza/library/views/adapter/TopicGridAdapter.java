/*
 * Shows a fixed list of Advert entries as grid cells, each loading the advert's picture through
 * Utils.loadImage into a rounded image view.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.Advert;
import cn.dorreza.library.views.controls.RoundAngleImageView;

import java.util.List;

public class TopicGridAdapter extends BaseAdapter{


	private List<Advert> objs;

	private FFApp application;
	private Context context;

	/**
	 * The list is kept by reference and there is no setter; it must be non-null because getCount
	 * calls size on it, and changes to it show only after notifyDataSetChanged.
	 */
	public TopicGridAdapter(Context mContext,List<Advert> mObjs){
		application=(FFApp)mContext.getApplicationContext();
		this.context=mContext;
		objs=mObjs;
	}

	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public Advert getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate and look up the image once per new cell; recycled cells reuse the holder from
		// their tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_gridtopic, null);
			ViewHolder holder=new ViewHolder();
			holder.img = (RoundAngleImageView)convertView.findViewById(R.id.topic_img);
			convertView.setTag(holder);
		}

		ViewHolder holder=(ViewHolder)convertView.getTag();
		Advert obj=objs.get(position);
		Utils.loadImage(context, holder.img, obj.pictureUrl);
		return convertView;
	}
	static class ViewHolder{
		RoundAngleImageView img;
	}


}
