/*
 * Lists delivery addresses, one row each with name, phone and full address. One row, the
 * selectItem, shows a locate icon; it is taken from the entries flagged isDefault. Each row's edit
 * icon carries its ReceivingListVo as its tag. A shared click listener reads that tag back and
 * starts EditAddrGoodsActivity with it under the "ReceivingListVo" extra. setObjects replaces the
 * contents and addObjects appends. Both recompute selectItem and refresh the view.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.shop.ReceivingListVo;
import cn.dorreza.library.shop.EditAddrGoodsActivity;

import java.util.ArrayList;
import java.util.List;

public class AddrGoodsAdapter extends BaseAdapter {

	private Activity mContext;
	private FFApp application;
	/**
	 * A value of -1 means no row is marked. getView compares it with each position to decide which
	 * row shows the locate icon.
	 */
	public int selectItem = -1;
	private MyOnItemClickListener onItemClick;
	private List<ReceivingListVo> objects;

	public List<ReceivingListVo> getObjects() {
		return objects;
	}

	/**
	 * A null argument leaves everything unchanged. Otherwise the held list is cleared in place. If
	 * that list came from the constructor, the caller's own list is emptied too.
	 */
	public void setObjects(List<ReceivingListVo> objects) {
		if (objects != null) {
			this.objects.clear();
			addObjects(objects);
		}
	}

	/**
	 * selectItem is reset and then rescanned, and later defaults overwrite earlier ones, so the
	 * last isDefault entry wins. For flags false, true, true the result is 2; with none set it
	 * stays -1.
	 */
	public void addObjects(List<ReceivingListVo> objects) {
		this.objects.addAll(objects);
		selectItem = -1;
		for (int i = 0; i < this.objects.size(); i++) {
			if (this.objects.get(i).isDefault) {
				selectItem = i;
			}
		}
		notifyDataSetChanged();
	}

	public AddrGoodsAdapter(Activity context) {
		this(context, null);
	}

	/**
	 * A non-null list is kept as is rather than copied. selectItem stays at -1 unless some entry
	 * is flagged isDefault.
	 */
	public AddrGoodsAdapter(Activity context, List<ReceivingListVo> ls) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		if (ls != null) {
			objects = ls;
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i).isDefault) {
					selectItem = i;
				}
			}
		} else {
			objects = new ArrayList<ReceivingListVo>();
		}
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.onItemClick = listener;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public ReceivingListVo getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One listener instance serves every row; it tells rows apart only by the tag on the clicked
	 * view.
	 */
	MyOnClickListener listener = new MyOnClickListener();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_addr_cell, null);
			ViewHolder holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.txt_addr = (TextView) convertView.findViewById(R.id.txt_addr);
			holder.img_edit = (ImageView) convertView.findViewById(R.id.img_edit);
			holder.img_edit.setOnClickListener(listener);
			holder.img_addr_locate = (ImageView) convertView.findViewById(R.id.img_addr_locate);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ReceivingListVo obj = objects.get(position);
		// The tag is rebound on every call. Otherwise a recycled row's edit icon would still open
		// the address it showed before.
		holder.img_edit.setTag(obj);
		holder.img_edit.setImageResource(R.drawable.update_addr);
		if (selectItem == position) {
			// INVISIBLE rather than GONE keeps the icon's space, so marked and unmarked rows line
			// up.
			holder.img_addr_locate.setVisibility(View.VISIBLE);
		} else {
			holder.img_addr_locate.setVisibility(View.INVISIBLE);
		}
		holder.txt_name.setText(obj.consignee);
		holder.txt_phone.setText(obj.phone);
		// Requires shippingAddressVo to be non-null for every entry, or binding throws.
		holder.txt_addr.setText(obj.shippingAddressVo.fullAddress);

		return convertView;
	}

	static class ViewHolder {
		TextView txt_name;
		TextView txt_phone;
		TextView txt_addr;
		ImageView img_edit;
		ImageView img_addr_locate;
	}

	/**
	 * Callback taking the clicked item and the view that was clicked.
	 */
	public interface MyOnItemClickListener {
		public void onClick(Object item, View v);
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the edit icon reacts. The ReceivingListVo passed through putExtra must be
			// Serializable or Parcelable for this overload to compile.
			switch (v.getId()) {
			case R.id.img_edit:
					ReceivingListVo obj = (ReceivingListVo) v.getTag();
					Intent i = new Intent(mContext, EditAddrGoodsActivity.class);
					i.putExtra("ReceivingListVo",obj);
					mContext.startActivity(i);
				break;
			default:
				break;
			}
		}
	}

}
