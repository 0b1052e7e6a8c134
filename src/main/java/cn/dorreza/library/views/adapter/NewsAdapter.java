/*
 * Renders news items as rows with a Glide-loaded picture, title, lead text, like and comment
 * counts, and a release date formatted by Utils. setObjs replaces the list by reference and
 * notifies the view; a null argument keeps the current rows. Views are found once per inflated row
 * and cached in a ViewHolder tag.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.InformationVo;
import cn.dorreza.library.views.controls.RoundAngleImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private FFApp application;
	/**
	 * Starts empty, so the list can be drawn before setObjs is first called.
	 */
	private List<InformationVo> objs=new ArrayList<InformationVo>();
	public NewsAdapter(Context mContext)
	{
		application =(FFApp)mContext.getApplicationContext();
		context=mContext;
	}
	public void setObjs(List<InformationVo> objs) {
		if(objs!=null)
		{
			// The caller's list is kept by reference; later changes to it appear after the next
			// notifyDataSetChanged.
			this.objs = objs;
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public InformationVo getItem(int arg0) {
		return objs.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_new, null);
			ViewHolder holder = new ViewHolder();
			holder.news_img = (RoundAngleImageView) convertView.findViewById(R.id.news_img);
			holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			holder.news_content = (TextView) convertView.findViewById(R.id.news_content);
			holder.news_time = (TextView) convertView.findViewById(R.id.news_time);
			holder.reply_zan= (Button) convertView.findViewById(R.id.reply_zan);
			holder.reply_reply = (Button) convertView.findViewById(R.id.reply_reply);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		InformationVo obj =objs.get(arg0);
		
		// fitCenter scales the whole picture to fit inside the rounded image view without
		// cropping.
		Glide.with(context).load(obj.pictureUrl).fitCenter().into(holder.news_img);
		holder.news_title.setText(obj.title);
		holder.news_content.setText(obj.lead);
		// Counts are concatenated with "" so setText gets text; setText(int) would look up a
		// string resource.
		holder.reply_zan.setText(""+obj.likeNo);
		holder.reply_reply.setText(""+obj.commentNo);
		// releaseDate is passed through Utils.getFormatDateStr, while MyCommentAdapter uses
		// getFormatTimeStr for its times.
		holder.news_time.setText( Utils.getFormatDateStr( obj.releaseDate));
		
		return convertView;
	}
	static class ViewHolder {
		RoundAngleImageView news_img;
		TextView news_title;
		TextView news_content;
		TextView news_time ;
		Button reply_zan;
		Button reply_reply;
	}
	@Override
	public void onClick(View v) {
		
	}

}
