package cn.udesk.saas.sdk.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches knowledge-base articles in the background and hands the result to a listener on the UI
 * thread. The three string arguments are host, secret key and query, in that order. The signed
 * search URL is fetched with HttpHelper.httpGet. The JSON reply is then turned into HelperItem
 * entries holding id and subject, or into an error callback. cancelRequest both cancels the task
 * and clears the active flag that handleResult checks.
 */
public class KnowledgeListTask extends AsyncTask<String, Void, String> {

	private OnKnowledgeListener listener;
	private boolean active = true;

	@Override
	protected String doInBackground(String... params) {
		return requestKnowledge(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	public KnowledgeListTask(OnKnowledgeListener mListener) {
		listener = mListener;
		active = true;
	}

	public void cancelRequest() {
		active = false;
		cancel(true);
	}

	protected String requestKnowledge(String... params) {
		String host = params[0];
		String key = params[1];
		String query = Uri.encode(params[2]);

		String url = host;
		if (!host.startsWith("http://")) {
			url = "http://" + host;
		}
		url += "/api/v1/articles/search.json?q=" + query + "&sign=" + FileUtils.md5Text("q=" + query + "&" + key);

		if (DebugFlags.enabled) {
			Log.w("UDGetKownlegeListTask", url);
		}

		return HttpHelper.httpGet(url);
	}

	protected void handleResult(String result) {
		if (DebugFlags.enabled) {
			Log.w("UDGetKownlegeListTask", "result = " + result);
		}

		// Once cancelRequest has run, a late result reaches no listener. Empty text gives
		// onError(null). Status 0, which is also the value when status is missing, gives items, or
		// onItems(null) when contents is missing or empty. Any other status gives onError with the
		// server message. A parse failure gives onError(null).
		if (active) {
			try {
				if (TextUtils.isEmpty(result)) {
					listener.onError(null);
					return;
				}

				JSONObject objResp = new JSONObject(result);
				if (objResp.optInt("status") == 0) {
					if (objResp.has("contents")) {
						JSONArray arrContents = objResp.optJSONArray("contents");
						if (null == arrContents || arrContents.length() <= 0) {
							listener.onItems(null);
							return;
						}

						HelperItem[] tmp = new HelperItem[arrContents.length()];
						for (int index = 0; index < arrContents.length(); index++) {
							JSONObject objItem = arrContents.optJSONObject(index);

							tmp[index] = new HelperItem();
							tmp[index].id = objItem.optInt("id");
							tmp[index].text = objItem.optString("subject");
						}

						listener.onItems(tmp);
					} else {
						listener.onItems(null);
					}
				} else {
					String errorMessage = objResp.optString("message");
					listener.onError(errorMessage);
				}
			} catch (Exception e) {
				// A contents entry that is not an object also ends up here, because reading its
				// fields throws.
				listener.onError(null);
			}
		}
	}

	public interface OnKnowledgeListener {
		public void onItems(HelperItem[] items);

		public void onError(String message);
	}

}
