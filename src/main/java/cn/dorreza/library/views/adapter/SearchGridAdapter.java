/*
 * Shows search-result books as grid cells with a cover image and an overlay that shows one of two
 * drawables depending on whether the book can be reserved.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.Book;

import java.util.ArrayList;
import java.util.List;

public class SearchGridAdapter extends BaseAdapter {
	private List<Book> objects;
	private Context mContext;	
	private FFApp application;
	/**
	 * Only swaps the list reference; callers must call notifyDataSetChanged for the grid to
	 * redraw.
	 */
	public void setList(List<Book> ls){
		objects= ls;
	}
	
	/**
	 * Starts with an empty list so getCount works before setList is called.
	 */
	public SearchGridAdapter(Context context) {
		objects = new ArrayList<Book>();
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
	}
	
	public SearchGridAdapter(Context context, List<Book> ls) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		objects = ls;

	}
	
	static class ViewHolder {
		ImageView iv_book;
		ImageView iv_book_rever;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Book getItem(int position) {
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
					R.layout.item_list_recgridbook, null);
			holder = new ViewHolder();
			holder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
			holder.iv_book_rever = (ImageView) convertView.findViewById(R.id.iv_book_rever);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Book obj = objects.get(position);
		// Both branches set the overlay, so a recycled cell never keeps the previous book's
		// reservation state.
		if(obj.canReserve){
			holder.iv_book_rever.setImageResource(R.drawable.kyuyue);
		}else{
			holder.iv_book_rever.setImageResource(R.drawable.noyuyue);
		}
		Utils.loadImage(mContext, holder.iv_book, obj.coverUrl);

		return convertView;
	}

}
