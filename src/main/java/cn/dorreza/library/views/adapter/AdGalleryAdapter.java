/*
 * Feeds a Gallery an endlessly repeating strip of advert images. Any non-empty list reports a huge
 * count, and every position is folded back into the list with a modulo. Each row is a full-size
 * ImageView built in code, and Utils.loadImage fills it with the advert's pictureUrl.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.Advert;

import java.util.List;

public class AdGalleryAdapter extends BaseAdapter {

	private Context context;
	private FFApp application;
	private List<Advert> objs;

	public AdGalleryAdapter(Context mContext, List<Advert> mObjs) {
		application = (FFApp) mContext.getApplicationContext();
		context = mContext;
		objs = mObjs;
	}

	@Override
	public int getCount() {
		// An empty list must report zero, because the modulo in getItem and getView would divide
		// by zero.
		return objs.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Advert getItem(int position) {
		// Wraps positions around the list. With 3 adverts, position 7 gives 7 % 3 = 1, the second
		// advert.
		return objs.get(position % objs.size());
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled views already carry their ViewHolder tag, so only fresh ones are built and
		// configured.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = new ImageView(context);
			((ImageView) convertView).setAdjustViewBounds(true);
			((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			holder.img = (ImageView) convertView;
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		int i = position % objs.size();
		Advert obj = objs.get(i);
		Utils.loadImage(context, holder.img, obj.pictureUrl);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
	}

}
