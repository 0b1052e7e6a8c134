package cn.dorreza.library.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：把文章或话题的页面交给系统的分享面板。
 */
public class ShareManager {

	private Activity context;

	public ShareManager(Activity context) {
		this.context = context;
	}

	/**
	 * 分享的文字是标题、导语和页面地址；图片地址没有单独的分享通道，不发送。
	 */
	public void Share(String title, String text, String imageUrl, String pageUrl) {
		StringBuilder content = new StringBuilder();
		if (text != null && text.length() > 0) {
			content.append(text).append("\n");
		}
		if (pageUrl != null) {
			content.append(pageUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
