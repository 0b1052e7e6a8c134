/*
 * Callers subclass this to receive ApiClient results: onSuccess for a 2xx answer, or onFailure,
 * which gets status 0 and null headers when no response arrived.
 */
package cn.dorreza.library.lib.http;

import org.apache.http.Header;

/**
 * 文本响应回调：ApiClient在主线程调用
 */
public abstract class TextHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
