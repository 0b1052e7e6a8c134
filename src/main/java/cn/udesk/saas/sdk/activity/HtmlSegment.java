package cn.udesk.saas.sdk.activity;

/**
 * One piece of an article split by HtmlParser: type 0 is text, type 1 is an image tag.
 */
public class HtmlSegment {

	private int type;
	private String text;
	private String imageTag;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageTag() {
		return imageTag;
	}

	public void setImageTag(String imageTag) {
		this.imageTag = imageTag;
	}
}
