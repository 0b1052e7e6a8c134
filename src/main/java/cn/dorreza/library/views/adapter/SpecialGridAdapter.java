/*
 * Binds a list of TopicVo into grid cells showing a picture, title, like count and comment count.
 * setObjs supplies the data and refreshes the grid, and getView reuses each cell's ViewHolder and
 * loads the picture with Glide, scaled with fitCenter.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.TopicVo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SpecialGridAdapter extends BaseAdapter{

	private List<TopicVo> objs=new ArrayList<TopicVo>();

	private FFApp application;
	private Context context;

	public SpecialGridAdapter(Context mContext){
		application=(FFApp)mContext.getApplicationContext();
		this.context=mContext;
	}

	/**
	 * Keeps the given list by reference; a null argument leaves the current list (empty at first)
	 * in place but still refreshes.
	 */
	public void setObjs(List<TopicVo> objs){
		if(objs!=null)
			this.objs=objs;
		this.notifyDataSetChanged();
	}
 
	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public TopicVo getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Child views are looked up only when a cell is first inflated; recycled cells reuse the
		// holder from their tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_grid_specail, null);
			ViewHolder holder=new ViewHolder();
			holder.news_img = (ImageView)convertView.findViewById(R.id.news_img);
			holder.news_title=(TextView)convertView.findViewById(R.id.news_title);
			holder.news_time=(TextView)convertView.findViewById(R.id.news_time);
			holder.reply_zan=(Button)convertView.findViewById(R.id.reply_zan);
			holder.reply_reply=(Button)convertView.findViewById(R.id.reply_reply);
			convertView.setTag(holder);
		}

		ViewHolder holder=(ViewHolder)convertView.getTag();
		TopicVo obj=objs.get(position);
		holder.news_title.setText(obj.title);
		// Converting the counts to String avoids the setText overload that takes a string resource
		// id.
		holder.reply_zan.setText(obj.likeNo+"");
		holder.reply_reply.setText(obj.commentNo+"");
		Glide.with(context)
		.load(obj.pictureUrl)
		.fitCenter()
		.into(holder.news_img);
		return convertView;
	}
	static class ViewHolder{
		ImageView news_img;
		TextView news_title;
		TextView news_time;
		Button reply_zan;
		Button reply_reply;
	}

}
