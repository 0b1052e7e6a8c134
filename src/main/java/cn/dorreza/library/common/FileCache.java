package cn.dorreza.library.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 接口数据的文件缓存，每个key一个文件
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "json");
		cacheDir.mkdirs();
	}

	public void writeJsonFile(String key, String json) {
		try {
			FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回"" */
	public String readJsonFile(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.close();
			return new String(data, 0, n, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public void deleteCache(String key) {
		new File(cacheDir, key).delete();
	}
}
