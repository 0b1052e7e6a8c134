/*
 * Static helpers for MD5 hex digests of strings, byte arrays and files, a write to private shared
 * preferences, and timestamped paths for images and audio in a "UDesk" folder under the public
 * Pictures and Ringtones directories. md5Text, md5Hash and createScopedSignature all end in
 * md5Hex, while fileMd5 first reads the whole file with readFileBytes. No state is kept between
 * calls.
 */
package cn.udesk.saas.sdk.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	public static String md5Text(String text) {
		return md5Hex(text.getBytes());
	}

	/**
	 * Returns 32 lowercase hex characters, two per digest byte with the high nibble first, or null
	 * if the digest step throws.
	 */
	public static String md5Hex(byte[] bs) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String digest = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bs);
			byte[] mds = messageDigest.digest();
			int N = mds.length;
			char str[] = new char[N * 2];
			int k = 0;
			for (int i = 0; i < N; i++) {
				byte byte0 = mds[i];
				// byte0 is signed, so >>> 4 works on a sign-extended int and the & 0xf mask keeps
				// only the high nibble; byte 0xA3 gives 'a' then '3'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			digest = new String(str);
		} catch (Exception e) {
		}

		return digest;
	}

	public static boolean saveStringPref(Context context, String key,
			String value) {
		// commit() writes synchronously and returns whether the write succeeded, which is passed
		// straight back to the caller.
		boolean ret = context
				.getSharedPreferences("udesk_pref", Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
		return ret;
	}

	public static Uri createImageUri() {
		// The timestamp has one-second resolution, so two calls within the same second produce the
		// same file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "IMG_" + timeStamp + ".jpg";
		// Only a File object is built and no file is created on disk; a null result means the
		// folder was unavailable, and then no Uri is returned.
		File imageFile = createImageFile(imageFileName);
		return imageFile == null ? null : Uri.fromFile(imageFile);
	}

	public static File createImageFile(String imageFileName) {
		File albumF = null;
		File imageF = null;
		try {
			albumF = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "UDesk");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The path is built only when the album folder already exists or mkdirs() succeeds;
		// otherwise imageF stays null.
		if (albumF != null && (albumF.exists() || albumF.mkdirs())) {
			imageF = new File(albumF.getPath() + File.separator + imageFileName);
		}
		
		return imageF;
	}

	public static String createAudioFilePath() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String fileName = "audio_" + timeStamp;
		return createRingtoneFile(fileName);
	}

	/**
	 * Returns a path string without an extension, not a created file, or null when the folder
	 * cannot be made.
	 */
	public static String createRingtoneFile(String audioName) {
		String path = null;
		File albumF = null;
		albumF = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_RINGTONES), "UDesk");

		if (albumF.exists() || albumF.mkdirs()) {
			// keep recordings out of the media scanner
			File nomedia = new File(albumF, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			path = albumF.getPath() + File.separator + audioName;
		}
		return path;
	}

	/*
	 * 
	 * 生成md5
	 */
	public static String md5Hash(String key) {
		return md5Text(key);
	}

	/*
	 * 
	 * 生成md5
	 */
	public static String createScopedSignature(String key, String scope) {
		// The signed text is "scope=<scope>&<key>"; scope "a" with key "k" hashes the string
		// "scope=a&k".
		StringBuilder sb = new StringBuilder();
		sb.append("scope=").append(scope).append("&");
		sb.append(key);
		return md5Text(sb.toString());
	}

	public static String fileMd5(File file) {
		String result = null;
		try {
			// Any read error is swallowed here, so callers see only null.
			result = md5Hex(readFileBytes(file));
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks and returns null for a null or missing file;
	 * the finally block closes the input stream on every path.
	 */
	public static byte[] readFileBytes(File file) throws IOException {
		if (file != null && file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (true) {
					int rc = fis.read(buffer);
					if (rc == -1) {
						break;
					}

					baos.write(buffer, 0, rc);
				}

				baos.close();
				return baos.toByteArray();
			} finally {
				fis.close();
			}
		}
		return null;
	}
}
