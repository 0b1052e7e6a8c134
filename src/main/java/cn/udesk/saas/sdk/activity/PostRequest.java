package cn.udesk.saas.sdk.activity;

/**
 * A POST request of the kit's HTTP API; its body is sent as JSON.
 */
public abstract class PostRequest extends RequestParams {

	public abstract String getBody();
}
