package cn.udesk.saas.sdk.activity;

import java.io.InputStream;

/**
 * Receives the answer of a request run by HttpTask. A handler may take the raw stream
 * (handleStream) or the text (handleText) itself by returning true; otherwise the text goes to
 * onSuccess. Answers outside 2xx and errors go to onFailure.
 */
public abstract class ResponseHandler {

	public boolean handleStream(InputStream is) {
		return false;
	}

	public boolean handleText(String text) {
		return false;
	}

	public abstract boolean onSuccess(String content);

	public abstract boolean onFailure(int code, String errtxt);
}
