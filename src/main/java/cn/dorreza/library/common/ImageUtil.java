package cn.dorreza.library.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Pictures for upload: the Base64 text of a picture and the suffix that names its type.
 */
public class ImageUtil {

	/**
	 * The file at imgPath as Base64; without a path, the bitmap compressed in imgFormat ("png" or
	 * else JPEG). Returns "" when there is nothing to read.
	 */
	public static String imgToBase64(Context context, String imgPath, Bitmap bitmap, String imgFormat) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (imgPath != null) {
				FileInputStream in = new FileInputStream(imgPath);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
			} else if (bitmap != null) {
				bitmap.compress("png".equalsIgnoreCase(imgFormat) ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The suffix of the picture's file name in lower case, without the dot ("jpg" when it has
	 * none).
	 */
	public static String readBitmapSuffix(String imgPath) {
		String name = new File(imgPath).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 || dot == name.length() - 1 ? "jpg" : name.substring(dot + 1).toLowerCase();
	}
}
