package cn.udesk.saas.sdk.activity;

/**
 * Outcome of HttpHelper.postJson: the status and body of the answer, or the error (type 1: no answer,
 * type 2: an answer outside 2xx).
 */
public class ResultHolder {

	public int statusCode;
	public String content;
	public int errorType;
	public String errorMessage;

}
