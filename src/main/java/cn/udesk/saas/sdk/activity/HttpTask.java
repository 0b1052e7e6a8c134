/*
 * Runs one HTTP call on a background thread for a RequestParams. The call validates the extra
 * parameters and, when signed, sorts them by name. It then builds the query string, appending an
 * MD5 sign over the query plus the session secret key, and joins it with the session host and the
 * request path. The subclass decides the method: PostRequest sends its JSON body and GetRequest
 * sends none. Each call uses its own client and feeds the reply to the request's ResponseHandler,
 * which is returned as the task result.
 */
package cn.udesk.saas.sdk.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<RequestParams, Void, ResponseHandler> {

	@Override
	protected ResponseHandler doInBackground(final RequestParams... params) {
		RequestParams param = params[0];
		ExtraParam[] paramsList = param.getExtraParams();
		// Every entry must be non-null and have a non-empty name. Otherwise a RuntimeException is
		// thrown on the worker thread before any network work starts.
		if(paramsList!=null && paramsList.length>0){
            for(int i=0;i<paramsList.length;i++){
                ExtraParam  udHttpParam =paramsList[i];
                if(udHttpParam!=null){
                    if(TextUtils.isEmpty(udHttpParam.name)){
                        throw new RuntimeException("   UdeskHttpParameter or its name is not allowed to be null ");
                    }
                }else{
                    throw new RuntimeException("   UdeskHttpParameter or its name is not allowed to be null ");
                }
            }
        }

		boolean isSigned = param.isSigned();
		// Signing sorts the caller's array in place by name, so the server can rebuild the same
		// string. The comparator's empty-name check never triggers, because names were validated
		// above.
		if (isSigned && paramsList != null && paramsList.length > 0) {
			Arrays.sort(paramsList, new Comparator<ExtraParam>() {
				public int compare(ExtraParam arg0, ExtraParam arg1) {
					return TextUtils.isEmpty(arg0.name) ? 0 : arg0.name.compareTo(arg1.name);
				}
			});
		}
		StringBuilder sb = new StringBuilder();
		if (paramsList != null && paramsList.length > 0) {
			for (int i = 0; i < paramsList.length; i++) {
				try {
					// Each pair is written as name=value& and the value is URL-encoded as UTF-8
					// only when the parameter asks for it. The trailing "&" is kept on purpose for
					// the signed form.
					sb.append(paramsList[i].name)
							.append("=")
							.append(paramsList[i].encode ? URLEncoder.encode(paramsList[i].value, "UTF-8")
									: paramsList[i].value).append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (isSigned) {
			// The hash input is the query with its trailing "&" followed directly by the secret
			// key. For example, with b=2 and a=1 the input is "a=1&b=2&" + key, and the query sent
			// is "a=1&b=2&sign=<md5>". With no parameters, only the key is hashed.
			String encodeStr = sb.toString() + SessionConfig.getInstance().getSecretKey();
			if (DebugFlags.enabled) {
				Log.w("UDLoginTask", sb.toString());
			}
			sb.append("sign=").append(FileUtils.md5Text(encodeStr));
		} else {
			if (paramsList != null && paramsList.length > 0) {
				// Unsigned queries drop the last "&". With no parameters the URL ends in a bare
				// "?".
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		String url = "http://" + SessionConfig.getInstance().getHost() + param.getPath() + "?" + sb.toString();
		Log.i("url", "-------->url====" + url);
		ResponseHandler resultHander;
		// Only these two subclasses are supported. Any other RequestParams type throws.
		if (param instanceof PostRequest) {
			resultHander = postRequest(url, (PostRequest) param);
		} else if (param instanceof GetRequest) {
			resultHander = getRequest(url, (GetRequest) param);
		} else {
			throw new RuntimeException("    ");
		}
		Log.i("url", "-------->urlresult====" + resultHander);
		return resultHander;
	}

	/**
	 * Connect timeout is 15 s and read timeout is 10 s. A non-empty body is sent as UTF-8 with
	 * content type application/json.
	 */
	private ResponseHandler postRequest(String url, final PostRequest param) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost rp = new HttpPost(url);
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
		final ResponseHandler rcb = param.getResponseHandler();
		try {
			String json = param.getBody();
			if (!TextUtils.isEmpty(json)) {
				StringEntity entity = new StringEntity(json, HTTP.UTF_8);
                entity.setContentType("application/json");
				rp.setEntity(entity);
			}
			HttpResponse res = httpclient.execute(rp);
			StatusLine statusLine = res.getStatusLine();
			HttpEntity httpEntity = res.getEntity();
			InputStream is = httpEntity.getContent();
			int contentSize = (int) httpEntity.getContentLength();
			// On a 2xx reply the handler first gets the raw stream. If handleStream returns false,
			// the body is read as text and offered to handleText. If that also returns false,
			// onSuccess gets the text. Any other status reads the body and reports it with that
			// status code.
			if (statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300) {
				if (rcb != null && !rcb.handleStream(is)) {
					String result = readStream(is, contentSize);
					if (!rcb.handleText(result)) {
						rcb.onSuccess(result);
					}
				}
			} else {
				String result = readStream(is, contentSize);
				rcb.onFailure(statusLine.getStatusCode(), result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network and read errors are reported with code 1 and the exception message, so 1
			// must not be read as an HTTP status.
			rcb.onFailure(1, e.getMessage());
		} finally {
			// Shutting down the per-call connection manager frees the connection whatever the
			// outcome.
			httpclient.getConnectionManager().shutdown();
		}
		return rcb;
	}

	/**
	 * Does the same steps as postRequest but issues a GET with no body and an extra "charset"
	 * header. The timeouts and the reply handling are the same.
	 */
	private ResponseHandler getRequest(String url, final GetRequest param) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet rp = new HttpGet(url);
		rp.addHeader("charset", HTTP.UTF_8);
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
		final ResponseHandler rcb = param.getResponseHandler();
		try {
			HttpResponse res = httpclient.execute(rp);
			StatusLine statusLine = res.getStatusLine();
			HttpEntity httpEntity = res.getEntity();
			InputStream is = httpEntity.getContent();
			int contentSize = (int) httpEntity.getContentLength();
			if (statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300) {
				if (rcb != null && !rcb.handleStream(is)) {
					String result = readStream(is, contentSize);
					if (!rcb.handleText(result)) {
						rcb.onSuccess(result);
					}
				}
			} else {
				String result = readStream(is, contentSize);
				rcb.onFailure(statusLine.getStatusCode(), result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rcb.onFailure(1, e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return rcb;
	}

	/**
	 * Decodes the whole stream as UTF-8 in 1024-char chunks. The reported length sizes the first
	 * buffer, and an unknown length of -1 or 0 falls back to 1024, because the buffer grows
	 * anyway. The reader is closed in finally, and read errors are logged and rethrown.
	 */
	public String readStream(InputStream is, int contentLen) throws IOException {
		InputStreamReader reader = null;
		CharArrayBuffer buffer = new CharArrayBuffer(contentLen > 0 ? contentLen : 1024);
		try {
			reader = new InputStreamReader(is, HTTP.UTF_8);
			char[] tmp = new char[1024];
			int l;
			while ((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}

}
