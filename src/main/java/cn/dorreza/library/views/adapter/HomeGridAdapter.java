/*
 * Shows the books of one recommended pack, one cell each, with cover, title and star rating. A
 * score of 7 becomes 3.5 stars. HomeAdapter builds one per row and reads getItem back when a book
 * is tapped.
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

import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.Recommend;

import java.util.List;

/**
 * 一行横排的推荐图书：封面、书名、评分
 */
public class HomeGridAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list is kept as it is, not copied.
	 */
	private List<Recommend> objects;

	public HomeGridAdapter(Context context, List<Recommend> ls) {
		mContext = context;
		objects = ls;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated cell and kept in the holder stored as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_gridbook, null);
			holder = new ViewHolder();
			holder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
			holder.iv_book_txt = (TextView) convertView.findViewById(R.id.iv_book_txt);
			holder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Recommend obj = objects.get(position);
		holder.iv_book_txt.setText(obj.keyName);
		// 与 RecomGridAdapter 相同：score 为十分制，星级取其一半
		holder.ratingBar1.setRating((float) obj.score / 2.0f);
		// The cover is loaded on every bind, so a recycled cell switches to the current book.
		Utils.loadImage(mContext, holder.iv_book, obj.pictureUrl);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_book;
		TextView iv_book_txt;
		RatingBar ratingBar1;
	}
}
