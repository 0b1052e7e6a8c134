/*
 * Lists replies to the user's comments, each row showing the replier's avatar, nickname, time and
 * text, an unread mark, a quoted line with the parent comment, and a preview of the commented
 * item. The adapter is itself the click listener for every row's news_layout. getView stores the
 * row position in that layout's tag, and onClick uses it to fetch the item and open the book page
 * or the news detail page according to commentType.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.FFApp;
import cn.dorreza.library.NewsDetailActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.GetReplyDynamicVo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ReplyDynamicAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Starts empty so the list can be drawn before setObjs is called.
	 */
	private List<GetReplyDynamicVo> objs = new ArrayList<GetReplyDynamicVo>();
	private Context context;
	private FFApp application;
	public ReplyDynamicAdapter(Context mContext) {
		application = (FFApp) mContext.getApplicationContext();
		context =mContext;
	}
	/**
	 * A null argument keeps the current list but still triggers a redraw; a non-null list is held
	 * directly rather than copied.
	 */
	public void setObjs(List<GetReplyDynamicVo> objs) {
		if(objs!=null){
		this.objs = objs;
		}
		notifyDataSetChanged();
	}
	static class ViewHolder {
		ImageView book_item_image;
		LinearLayout news_layout;
		TextView comment_nike;   
		TextView comment_time;  
		TextView comment_info;
		TextView news_title;		 
		TextView  news_content;				
		ImageView news_img;
		ImageView unread;
		TextView label_txt;
	}
	
	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public GetReplyDynamicVo getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_replydynamic, null);
			holder = new ViewHolder();
			holder.unread = (ImageView) convertView.findViewById(R.id.unread);
			holder.book_item_image = (ImageView) convertView.findViewById(R.id.book_item_image);
			holder.comment_nike = (TextView) convertView.findViewById(R.id.comment_nike);
			holder.news_layout = (LinearLayout) convertView.findViewById(R.id.news_layout);			
			// The listener is attached once per inflated row; the position it reads is refreshed
			// on every bind below.
			holder.news_layout.setOnClickListener(this);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comment_info = (TextView) convertView.findViewById(R.id.comment_info);
			holder.label_txt = (TextView) convertView.findViewById(R.id.label_txt);
 			holder.news_img = (ImageView) convertView.findViewById(R.id.news_img);
			holder.news_title = (TextView) convertView.findViewById(R.id.news_title);  
			holder.news_content = (TextView) convertView.findViewById(R.id.news_content); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetReplyDynamicVo obj = objs.get(position);
		
		Glide.with(context).load(obj.replyHeadUrl).fitCenter().into(holder.book_item_image);
		Glide.with(context).load(obj.bePictureUrl).fitCenter().into(holder.news_img);
		// Set on every bind because a recycled row would otherwise carry the position of the item
		// it showed before.
		holder.news_layout.setTag(position);
		holder.comment_nike.setText(obj.userNickname);
		holder.comment_time.setText(Utils.getFormatTimeStr(obj.replyTime));
		holder.news_title.setText(obj.beTitle);
		holder.comment_info.setText(obj.replyContent);
		holder.news_content.setText(obj.beIntroduction);	

		// readStatus 1 shows the unread mark; INVISIBLE keeps its space so the row layout does not
		// shift.
		if(obj.readStatus==1){
			holder.unread.setVisibility(View.VISIBLE);
		}else{
			holder.unread.setVisibility(View.INVISIBLE);
		}
		// Builds the quoted line from the parent author, an optional "回复" target and the parent
		// content, e.g. father "A", grandfather "B", content "hi" gives "A 回复 B：hi", and without a
		// grandfather gives "A：hi".
		String content = "";
		if (obj.fatherNickname != null) {
			content += obj.fatherNickname;
		}

		String back = " 回复 ";
		if(obj.grandfatherNickname!=null){
			content +=back+ obj.grandfatherNickname;
		}

		content += "：" + obj.fatherContent;
		SpannableString builder = new SpannableString(content);
		holder.label_txt.setText(builder);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		Integer position = (Integer) v.getTag();
		GetReplyDynamicVo obj = objs.get(position);
		switch(v.getId()){
		case R.id.news_layout:			
			// Type 1 opens the book page with beCommentId as bookId; types 2 and 3 open the news
			// detail with it as ID plus the type; any other type does nothing.
			switch (obj.commentType){
			case 1:
		         Intent i = new Intent(context,BookInfoActivity.class);
		         i.putExtra("bookId", ""+obj.beCommentId);
		         context.startActivity(i);
				break;
			case 2:
			case 3:
				Intent in = new Intent(context, NewsDetailActivity.class);
				in.putExtra("ID", "" + obj.beCommentId);
				in.putExtra("type", obj.commentType);
				context.startActivity(in);
				break;
			}
			break;
		}
	}
}
