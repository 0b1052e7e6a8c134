/*
 * Each row shows one RecommendPack, with its own GridView that getView fills with a fresh
 * HomeGridAdapter and lays out as a single row via setGridView. Tapping "more" opens
 * SearchResultActivity for the pack's label, and tapping a book opens BookInfoActivity with its
 * key. The pack list is the caller's own, kept without copying.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.SearchResultActivity;
import cn.dorreza.library.net.bean.Recommend;
import cn.dorreza.library.net.bean.RecommendPack;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐图书包列表：每行一个图书包（标签名、更多），下面横排该包的图书
 */
public class HomeAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private ArrayList<RecommendPack> objects;
	/**
	 * Row layout. The subclass passes another layout, which must carry the same view ids.
	 */
	private int layoutId;

	public HomeAdapter(Context context, ArrayList<RecommendPack> ls) {
		this(context, ls, R.layout.item_list_home);
	}

	protected HomeAdapter(Context context, ArrayList<RecommendPack> ls, int layoutId) {
		mContext = context;
		objects = ls;
		this.layoutId = layoutId;
	}

	/**
	 * 把 GridView 排成一行：每本书一列，宽度随书的数量（放在 HorizontalScrollView 中横向滑动）
	 */
	public static void setGridView(Context context, GridView gridView, List<Recommend> list) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2, items are 192 px wide with 12 px spacing, so five books give a grid 1020
		// px wide in five columns. An empty list gives width 0.
		int itemWidth = (int) (96 * density);
		int spacing = (int) (6 * density);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The width counts a spacing after every item, the last one included, so all columns fit
		// without stretching.
		params.width = list.size() * (itemWidth + spacing);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(spacing);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(list.size());
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public RecommendPack getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
			holder = new ViewHolder();
			holder.home_item_title = (TextView) convertView.findViewById(R.id.home_item_title);
			holder.home_item_more = convertView.findViewById(R.id.home_item_more);
			// Listeners are attached once per inflated row. The position the more button acts on
			// is refreshed on every bind through its tag.
			holder.home_item_more.setOnClickListener(this);
			holder.grid = (GridView) convertView.findViewById(R.id.grid);
			holder.grid.setOnItemClickListener(ilistener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendPack obj = objects.get(position);
		holder.home_item_title.setText(obj.labelName);
		holder.home_item_more.setTag(position);
		// A pack without books gets an empty grid instead of failing on null.
		ArrayList<Recommend> books = obj.recommendArr != null ? obj.recommendArr : new ArrayList<Recommend>();
		// A new grid adapter is built on each bind, so a recycled row always shows the current
		// pack's books.
		holder.grid.setAdapter(new HomeGridAdapter(mContext, books));
		setGridView(mContext, holder.grid, books);
		return convertView;
	}

	/**
	 * 更多：该图书包标签下的全部图书
	 */
	@Override
	public void onClick(View v) {
		// The tag holds the row position set in getView.
		RecommendPack obj = objects.get((Integer) v.getTag());
		Intent intent = new Intent(mContext, SearchResultActivity.class);
		intent.putExtra("labelId", obj.labelId);
		intent.putExtra("labelName", obj.labelName);
		mContext.startActivity(intent);
	}

	private AdapterView.OnItemClickListener ilistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// One listener serves every row, so the book comes from the clicked grid's own
			// adapter.
			Recommend info = ((HomeGridAdapter) parent.getAdapter()).getItem(position);
			Intent intent = new Intent(mContext, BookInfoActivity.class);
			intent.putExtra("bookId", info.key);
			mContext.startActivity(intent);
		}
	};

	static class ViewHolder {
		TextView home_item_title;
		View home_item_more;
		GridView grid;
	}
}
