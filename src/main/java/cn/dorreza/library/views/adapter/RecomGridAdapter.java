/*
 * Fills grid cells for recommended books with a cover image, a read-count caption and a star
 * rating, keeping each cell's views in a ViewHolder on the recycled view.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.Recommend;

import java.util.ArrayList;
import java.util.List;

public class RecomGridAdapter extends BaseAdapter {
	private List<Recommend> objects;
	private Context mContext;	
	private FFApp application;
	/**
	 * Only swaps the list reference; callers must call notifyDataSetChanged themselves for the
	 * grid to redraw.
	 */
	public void setList(List<Recommend> ls){
		objects= ls;
	}
	
	/**
	 * Starts with an empty list so getCount works before setList is called.
	 */
	public RecomGridAdapter(Context context) {
		objects = new ArrayList<Recommend>();
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
	}
	
	public RecomGridAdapter(Context context, List<Recommend> ls) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		objects = ls;

	}
	
	static class ViewHolder {
		ImageView iv_book;
		TextView iv_book_txt;
		RatingBar ratingBar1;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Recommend getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_gridrecom, null);
			holder = new ViewHolder();
			holder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
			holder.iv_book_txt = (TextView) convertView.findViewById(R.id.iv_book_txt);
			holder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Recommend obj = objects.get(position);
		// The score is halved for the rating bar, e.g. a score of 7 shows 3.5 stars.
		holder.ratingBar1.setRating((float) obj.score / 2.0f);
		// The caption is readNo followed by a fixed suffix, e.g. 12 gives "12人读过".
		holder.iv_book_txt.setText(obj.readNo+"人读过");
		Utils.loadImage(mContext, holder.iv_book, obj.pictureUrl);

		return convertView;
	}

}
