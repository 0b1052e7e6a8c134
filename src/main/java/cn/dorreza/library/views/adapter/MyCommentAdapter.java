/*
 * Lists the user's comments: the commented item's picture, title and introduction, the comment
 * text, its formatted time, and like and reply counts. Tapping the item block opens
 * BookInfoActivity or NewsDetailActivity, chosen by commentType. The adapter is itself the click
 * listener. It finds the clicked row through the position stored in the block's tag during
 * getView.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.FFApp;
import cn.dorreza.library.NewsDetailActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.MyCommentCommentVo;
import cn.dorreza.library.views.controls.RoundAngleImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private FFApp application;
	/**
	 * Starts empty, so getCount works before setObjs is first called.
	 */
	private List<MyCommentCommentVo> objs=new ArrayList<MyCommentCommentVo>();
	public MyCommentAdapter(Context mContext)
	{
		application =(FFApp)mContext.getApplicationContext();
		context=mContext;
	}
	public void setObjs(List<MyCommentCommentVo> objs) {
		if(objs!=null)
		{
			// A non-null list replaces the current one by reference; null keeps the current rows,
			// but the view is still notified.
			this.objs = objs;
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public MyCommentCommentVo getItem(int arg0) {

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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_mycomment, null);
			ViewHolder holder = new ViewHolder();
			holder.comment_info = (TextView) convertView.findViewById(R.id.comment_info);
			holder.news_img = (RoundAngleImageView) convertView.findViewById(R.id.news_img);
			holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			holder.news_content = (TextView) convertView.findViewById(R.id.news_content);
			holder.news_time = (TextView) convertView.findViewById(R.id.news_time);
			holder.news_layout = (LinearLayout) convertView.findViewById(R.id.news_layout);
			// Only news_layout gets this listener, so onClick sees only item-block clicks; the
			// like and reply buttons have no listener here.
			holder.news_layout.setOnClickListener(this);
			holder.reply_zan= (Button) convertView.findViewById(R.id.reply_zan);
			holder.reply_reply = (Button) convertView.findViewById(R.id.reply_reply);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MyCommentCommentVo obj =objs.get(arg0);
		// The position is re-tagged on every bind, so a recycled block opens the item it now
		// shows.
		holder.news_layout.setTag(arg0);
		Glide.with(context).load(obj.bePictureUrl).fitCenter().into(holder.news_img);
		holder.comment_info.setText(obj.content);
		holder.news_time.setText(Utils.getFormatTimeStr(obj.commentTime));
		holder.news_title.setText(obj.beTitle);
		holder.news_content.setText(obj.beIntroduction);
		// The count is concatenated with "" because TextView.setText(int) would treat a bare int
		// as a string resource id.
		holder.reply_zan.setText(""+obj.likeNo);
		holder.reply_reply.setText(""+obj.replyNo);
		return convertView;
	}
	static class ViewHolder {
		TextView comment_info ;
		ImageView news_img ;
		TextView news_title ;
		TextView news_content;
		TextView news_time ;
		LinearLayout news_layout;
		Button reply_zan;
		Button reply_reply;
	}
	@Override
	public void onClick(View v) {
		// The position is read at click time and indexes whatever list objs holds at that moment.
		Integer position=(Integer) v.getTag();
		MyCommentCommentVo obj=objs.get(position);
		switch (v.getId()) {
			case R.id.news_layout:
			// 1 opens a book, 2 and 3 open a news detail page
			switch (obj.commentType){
				case 1:
				{
					Intent i=new Intent(context,BookInfoActivity.class);
					// The book id is passed as a String, for example 7 becomes "7".
					i.putExtra("bookId", ""+obj.beCommentId);
					context.startActivity(i);
				}
				break;
				case 2:
				case 3:
				{
					Intent i=new Intent(context,NewsDetailActivity.class);
					i.putExtra("ID", ""+obj.beCommentId);
					// The type is passed as an int so the detail page receives which of 2 or 3 it
					// is; other commentType values open nothing.
					i.putExtra("type", obj.commentType);
					context.startActivity(i);
				}
				break;
			}
			break;
		default:
			break;
		}
	}

}
