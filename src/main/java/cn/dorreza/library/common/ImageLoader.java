package cn.dorreza.library.common;

import android.content.Context;

/**
 * 图片加载器(应用级，由FFApp持有)；图片由Glide加载，见Utils.loadImage
 */
public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
