/*
 * Keeps its own list of labels, filled by setList, and shows each label's name in a row that is
 * inflated only when no recycled row is offered.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.CommonLabelVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书标签（书详情、收藏列表、话题页的标签格子）
 */
public class CommonLabelAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommonLabelVo> objects = new ArrayList<CommonLabelVo>();

	public CommonLabelAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 复制一份标签并刷新；null 表示没有标签
	 */
	public void setList(List<CommonLabelVo> ls) {
		// Clearing before adding means each call replaces the labels rather than appending to
		// them.
		objects.clear();
		if (ls != null) {
			objects.addAll(ls);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public CommonLabelVo getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and only its text is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_commonlabel, null);
		}
		((TextView) convertView.findViewById(R.id.label_txt)).setText(objects.get(position).labelName);
		return convertView;
	}
}
