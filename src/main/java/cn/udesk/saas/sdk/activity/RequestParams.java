package cn.udesk.saas.sdk.activity;

import android.content.Context;

/**
 * A request of the kit's HTTP API for HttpTask: its path, query parameters and handler. Requests are
 * signed with the secret key unless isSigned says otherwise.
 */
public abstract class RequestParams {

	private Context context;

	public abstract String getPath();

	public abstract ResponseHandler getResponseHandler();

	public ExtraParam[] getExtraParams() {
		return null;
	}

	public boolean isSigned() {
		return true;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
