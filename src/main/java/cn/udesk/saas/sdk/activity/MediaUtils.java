/*
 * Static helpers that decode a Bitmap from a Uri, copy a stream or file into a destination file
 * with a sync to disk, and check that external storage is mounted. File Uris under /android_asset
 * are read from the app's assets and all others through the ContentResolver. Failures come back as
 * null or false instead of exceptions.
 */
package cn.udesk.saas.sdk.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {
	/**
	 * 根据文件的uri加载内存中的Bitmap
	 */
	public static Bitmap loadBitmap(Context context, Uri imageUri) {
		Bitmap result = null;
		try {
			InputStream stream = null;
			String imageScheme = imageUri.getScheme();
			String imagePath = imageUri.getPath();
			if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(imageScheme)
					&& !TextUtils.isEmpty(imagePath)
					&& imagePath.startsWith("/android_asset")) {
				AssetManager am = context.getResources().getAssets();
				String filePath = imagePath.replace("/android_asset/", "");
				stream = am.open(filePath);
			} else {
				stream = context.getContentResolver().openInputStream(imageUri);
			}
			// decodeStream gives null for undecodable data, and any Throwable, out-of-memory
			// errors included, also leaves the result null.
			result = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Throwable e) {
		}

		return result;
	}

	/**
	 * Replaces outFile and copies until end of stream; the caller owns stream and must close it.
	 */
	public static boolean copyStreamToFile(InputStream stream, File outFile) {
		try {
			if (outFile.exists()) {
				outFile.delete();
			}

			FileOutputStream out = new FileOutputStream(outFile);
			try {

				byte[] buf = new byte[4096];
				int len;
				while ((len = stream.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// flush() and then getFD().sync() push the data to the device before close; a
				// failed sync is ignored, but a failed write still returns false.
				out.flush();
				try {
					out.getFD().sync();
				} catch (IOException e) {
				}

				out.close();
			}

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static boolean copyFile(File inFile, File outFile) {
		try {
			InputStream inputStream = new FileInputStream(inFile);
			try {
				// The input stream is closed after the copy whether it succeeded or not.
				return copyStreamToFile(inputStream, outFile);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean isExternalStorageMounted() {
		// Reports writable storage only when the state is exactly MEDIA_MOUNTED.
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			return !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		} else {
			return false;
		}
	}
}
