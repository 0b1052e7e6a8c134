package cn.udesk.saas.sdk.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.udesk.saas.sdk.OnUserFieldCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final  class  HttpHelper
{   
    
	
    public static String buildUrl(String path, boolean signed, Map queryParams)
    {
        String url;
        if (path != null && !path.startsWith("http"))
        {
        	// urlTemp is only logged; url is built from the same parts.
        	String urlTemp = "http://" + SessionConfig.getInstance().getDomain() + path + buildQuery(queryParams, signed);
			        Log.i("parsul", "------->stringbuliding=="+ urlTemp);
            url = "http://" + SessionConfig.getInstance().getDomain() + path + buildQuery(queryParams, signed);
        }
        else
        {
		        Log.i("parsul", "------->orguo=="+ path+ buildQuery(queryParams, signed));
            url = path + buildQuery(queryParams, signed);
        }
        return url;
    }

    /**
     * Keys and values must be Strings because of the casts. Values are URL-encoded as UTF-8, but
     * keys are not. In unsigned mode a null or empty map gives "", and {a:"1"} gives "?a=1".
     */
    protected static String buildQuery(Map queryParams, boolean signed)
    {
        if (!signed){
		        if (queryParams != null && !queryParams.isEmpty())
		        {
		            StringBuilder query = new StringBuilder("?");
		            Set keySet = queryParams.keySet();
		            try {
		           	 for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
		           		 String key = (String) iterator.next();
		           		 String value = URLEncoder.encode((String)queryParams.get(key), "UTF-8");
		                 query.append(key).append("=").append(value).append("&");
		           	 }
		           	 
		            } catch (UnsupportedEncodingException e) {
		           	 e.printStackTrace();
		            }
		            // Removes the trailing "&" left by the loop, so {a:"1", b:"2"} gives
		            // "?a=1&b=2" in the map's iteration order.
		            query.deleteCharAt(query.length() - 1);
		            return query.toString();
		        }
		        else
		        {
		            return "";
		        }
        	}else{
	        	 StringBuilder signedQuery = new StringBuilder("");
	        	if (queryParams != null && !queryParams.isEmpty())
		        {
	        		// Copies the keys into an array so they can be sorted; the signature depends
	        		// on this fixed order, not on the map's iteration order.
	        		String[] keys = new String[queryParams.size()];
	        		int i = 0; 
	        		for (Iterator iterator = queryParams.keySet().iterator(); iterator.hasNext();) {
		           		keys[i] = (String) iterator.next();
		           		i++;
	        		}
	        		Arrays.sort(keys, new Comparator<String>() {
	        		@Override
	        		public int compare(String s1, String s2) {
	        			// An empty or null first key compares as equal to any other key.
	        			if (TextUtils.isEmpty(s1))
	        				return 0;
	        				return s1.compareTo(s2);
	        			}
	        		});
	        		if (keys != null && keys.length > 0) {
	                    try {
	                 	 for ( int k = 0; k < keys.length; k++) {
	                 		 String key = keys[k];
	                 		 String value = URLEncoder.encode((String)queryParams.get(keys[k]), "UTF-8");
		                     signedQuery.append(key).append("=").append(value).append("&");
	                 	 } 
	                 	 
	                  } catch (UnsupportedEncodingException e) {
	                 	 e.printStackTrace();
	                  }
	        		}
		        }
	        	// The sorted query followed by the secret key is hashed into the "sign" parameter
	        	String data = signedQuery.toString() +  SessionConfig.getInstance().getSecretKey();
            String sign = FileUtils.md5Text(data);
            // The loop's trailing "&" stays in place as the separator before sign. For example,
            // {b:"2", a:"1"} hashes "a=1&b=2&" plus the secret and returns "?a=1&b=2&sign=<hash>".
            // An empty map still returns "?sign=" plus the hash of the secret alone.
            signedQuery.insert(0, "?").append("sign=").append(sign);
            return signedQuery.toString();
       }
    }
    
    /**
     * Runs synchronously on the calling thread and reports only through resultHolder. A 2xx
     * response sets statusCode and content. Any other status sets statusCode, errorType 2 and
     * errorMessage to the response body. An exception sets errorType 1 and the exception message
     * and leaves statusCode unchanged.
     */
    public static void postJson(String url, String json, ResultHolder resultHolder)
        {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            HttpParams httpParams = client.getParams(); 
            // Values are in milliseconds: 15 s to connect and 10 s to wait for data on the socket.
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            try
            {
	            // A null or empty json sends the POST with no body.
	            if (!TextUtils.isEmpty(json))
	            {
	                StringEntity se = new StringEntity(json, "UTF-8");
	                se.setContentType("application/json");
	                httpPost.setEntity(se);
	            }
	            HttpResponse httpResp = client.execute(httpPost);
	            StatusLine statusLine = httpResp.getStatusLine();
	            if (statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300)
	            {
	                resultHolder.statusCode = statusLine.getStatusCode();
	                resultHolder.content = EntityUtils.toString(httpResp.getEntity());
	            }
	            else
	            {
	                resultHolder.statusCode = statusLine.getStatusCode();
	                resultHolder.errorType = 2;
	                resultHolder.errorMessage = EntityUtils.toString(httpResp.getEntity());
	            }
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	            resultHolder.errorMessage = ex.getMessage();
	            resultHolder.errorType = 1;
	        }
	        finally
	        {
	            // Runs in every case, so each call's client and connections are released and the
	            // next call starts with a new client.
	            client.getConnectionManager().shutdown();
	        }
        }	
    
    /**
     * Returns the response body decoded as UTF-8 for a 2xx status. It returns null for any other
     * status and for any exception, so callers cannot tell a failure from an error status.
     */
    public static String httpGet(String url)
    {
        String result = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        // Sent as a plain request header named "charset"; the response is decoded as UTF-8
        // separately below.
        httpget.addHeader("charset", "UTF-8");
        HttpParams httpParams = httpclient.getParams(); 
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
            try
            {
                HttpResponse response = httpclient.execute(httpget);
                if (response.getStatusLine().getStatusCode() >= 200
                        && response.getStatusLine().getStatusCode() < 300)
                {
                    result = EntityUtils.toString(response.getEntity(),"UTF-8");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                httpclient.getConnectionManager().shutdown();
            }
        return result;
        }
    
    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * whether the active network is available.
     */
    public static boolean isNetworkAvailable(Context context)
	{
		if(context!=null)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null)
				return networkInfo.isAvailable();
		}
		return false;
	}
    
    /**
     * Queues an asynchronous GET of /api/v2/user_fields.json and returns at once; the callback
     * runs later from the response handler.
     */
    public static void fetchUserFields(final Context context, final OnUserFieldCallback callback)
    {
        ResponseHandler resHandler = new ResponseHandler()
        {

            @Override
            public boolean onSuccess(String content)
            {
                try
                {
                    JSONObject json = new JSONObject(content);
                    // optInt returns 0 when "status" is missing, so such a response counts as
                    // success. If "user_fields" is then also missing, getJSONArray throws and the
                    // callback gets "unknown error".
                    int status = json.optInt("status");
                    // With a null callback the response is still parsed, but nothing is reported.
                    if (callback != null)
                    {
                        if (status == 0)
                        {
                            callback.onSuccess(json.getJSONArray("user_fields"));
                        }
                        else
                        {
                            // getString throws if "message" is missing, which also leads to the
                            // "unknown error" report.
                            callback.onFail(json.getString("message"));
                        }
                    }
                    return true;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if (callback != null)
                    {
                        callback.onFail("unknown error");
                    }
                }
                return true;
            }

            @Override
            public boolean onFailure(int code, String errtxt)
            {
                if (callback != null)
                {
                    callback.onFail(errtxt);
                }
                return true;
            }
        };

        GetRequest req = new GetRequest() {

            @Override
            public ResponseHandler getResponseHandler() {
                return resHandler;
            }

            @Override
            public String getPath() {
                return "/api/v2/user_fields.json";
            }
        };
        req.setContext(context);
        HttpHelper.executeRequest(req);
    }

    /**
     * Returns immediately and runs the request on a new HttpTask. From Honeycomb on, a plain
     * execute() runs AsyncTasks one at a time on a single background thread, so the thread-pool
     * executor is named explicitly to let requests run in parallel.
     */
    public static void executeRequest(RequestParams request)
    {
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		}
		else
		{
			new HttpTask().execute(request);
		}
    }
    
    // Always reports the device as unregistered, so it is registered on every call
    private static boolean isRegistered(Context context)
    {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("udesk_pref", Context.MODE_MULTI_PROCESS);
        return false;
    }
    
    /**
     * Stores the flag under key "de" in the "udesk_pref" preferences.
     */
    private static void saveRegistered(Context context, boolean registered)
    {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("udesk_pref", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("de", registered);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }
    
    /**
     * Queues an asynchronous POST to /api/v2/devices.json whose JSON body is built in getBody when
     * the request is sent. A failed request is ignored.
     */
    private static void registerDevice(final Context context)
    {
        ResponseHandler resHandler = new ResponseHandler()
        {
            @Override
            public boolean onSuccess(String content)
            {
                saveRegistered(context, false);
                return true;
            }
            
            @Override
            public boolean onFailure(int code, String errtxt)
            {
                return true;
            }
        };
        
        PostRequest req = new PostRequest() {
            
            @Override
            public ResponseHandler getResponseHandler()
            {
                return resHandler;
            }
            
            @Override
            public String getPath()
            {
                return "/api/v2/devices.json";
            }
            
            @Override
            public ExtraParam[] getExtraParams()
            {
                return null;
            }

            @Override
            public String getBody()
            {
                JSONObject json = new JSONObject();
                try {
	                // The user id is sent as a JSON string, not a number.
	                json.put("user_id", String.valueOf(SessionConfig.getInstance().getUserId()));
	                json.put("device_type", "android");
	                JSONObject deviceInfo = new JSONObject();
	                deviceInfo.put("phoneModal", android.os.Build.MODEL);
	                deviceInfo.put("phoneVersion", android.os.Build.VERSION.RELEASE);
	                // getPackageInfo can throw, and the outer catch then skips everything after
	                // it. In that case the body is only {"user_id":..., "device_type":"android"},
	                // with no device_info.
	                deviceInfo.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
	                deviceInfo.put("appName", "udesk");
	        		// Screen size has its own try, so a failure here drops only scaleScreen. The
	        		// value is height*width, for example "1920*1080".
	        		try {
	        			DisplayMetrics dm = new DisplayMetrics();
	        			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
	        			deviceInfo.put("scaleScreen", dm.heightPixels + "*" + dm.widthPixels);
	                } catch (Exception ignored) {}
	                // Network and carrier details have their own try, so a failure here drops
	                // networkStatus, carrier or version but keeps the fields already set.
	                try{
		                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		                NetworkInfo info = cm.getActiveNetworkInfo();
		                if(info == null){
		                	// No active network stores a fixed label instead of a connection type.
		                	deviceInfo.put("networkStatus", "离线");
		                }else{
			                if((info !=null) && (info.getType()== ConnectivityManager.TYPE_WIFI)){
			                	deviceInfo.put("networkStatus", "wifi");
			                }else if((info !=null) && (info.getType()== ConnectivityManager.TYPE_MOBILE)){
				                // Only the listed mobile subtypes are labelled. Others, such as
				                // NETWORK_TYPE_HSPA, and active networks that are neither wifi nor
				                // mobile, leave networkStatus unset.
				                switch (tm.getNetworkType()) {
			                    case TelephonyManager.NETWORK_TYPE_GPRS:
			                    case TelephonyManager.NETWORK_TYPE_EDGE:
			                    case TelephonyManager.NETWORK_TYPE_CDMA:
			                    	deviceInfo.put("networkStatus", "2G");
			                        break;
			                    case TelephonyManager.NETWORK_TYPE_UMTS:
			                    case TelephonyManager.NETWORK_TYPE_HSDPA:
			                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
			                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
			                    	deviceInfo.put("networkStatus", "3G");
			                        break;
			                    case TelephonyManager.NETWORK_TYPE_LTE:
			                    	deviceInfo.put("networkStatus", "4G");
			                        break;
			                }
		                }
		                }
		                deviceInfo.put("carrier", tm.getNetworkOperatorName());
		                deviceInfo.put("version", "1");
	                }catch (Exception ignored) {}
	                
	                json.put("device_info", deviceInfo);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Returns whatever was added before any exception, so the body may lack some
                // fields.
                return json.toString();
            }
        };
        req.setContext(context);
        Log.i("requestcontext", "------------>request==" + req);
        HttpHelper.executeRequest(req);
    }
    
    public static void registerDeviceIfNeeded(Context context)
    {
        // A null context does nothing. Otherwise registration is queued asynchronously and this
        // method returns without waiting.
        if (context != null)
        {
            if (!isRegistered(context))
            {
                registerDevice(context);
            }
        }
    }
}
