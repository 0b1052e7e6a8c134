package cn.dorreza.library.common;

import android.content.Context;

/**
 * 图片文件工具(应用级，由FFApp持有)
 */
public class ImageFileUtils {

	private Context context;

	public ImageFileUtils(Context context) {
		this.context = context;
	}
}
