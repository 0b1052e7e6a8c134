package cn.udesk.saas.sdk;

import org.json.JSONArray;

/**
 * Answer of HttpHelper.fetchUserFields: the user fields the service defines, or why they could not be
 * had.
 */
public interface OnUserFieldCallback {

	public void onSuccess(JSONArray fields);

	public void onFail(String message);
}
