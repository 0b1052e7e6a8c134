/*
 * Turns each request's parameters into a fastjson object, runs the HTTP call on a shared pool of
 * background threads, and posts the outcome to the main thread. Every public method ends in send
 * with a GET or POST flag. The token is added in toJson, while the transport and the dialog
 * handling live in send. A dialog is dismissed just before the handler is called.
 */
package cn.dorreza.library.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.common.Constants;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 访问服务器接口：请求地址为Constants.URL + path，参数为RequestBase、gson JsonObject或fastjson JSONObject。
 * post以JSON正文提交，get以查询参数提交；WithToken附带保存的tonken。
 * 请求在后台线程执行，回调在主线程；传入的Dialog在请求时显示，结束后关闭。
 */
public class ApiClient {

    /**
     * Twenty seconds, used as both the connection timeout and the socket read timeout of every
     * request.
     */
    private static final int TIMEOUT = 20 * 1000;

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so concurrent requests
     * do not wait on each other. The threads are daemons, so they do not hold the virtual machine
     * open at exit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiClient");
            t.setDaemon(true);
            return t;
        }
    });

    public static void post(Context context, String path, Object params, TextHttpResponseHandler responseHandler) {
        post(context, path, params, responseHandler, null);
    }

    public static void post(Context context, String path, Object params, TextHttpResponseHandler responseHandler, Dialog dialog) {
        // Without the token flag, toJson sends the parameters exactly as converted.
        send(false, path, toJson(params, false), responseHandler, dialog);
    }

    public static void postWithToken(Context context, String path, Object params, TextHttpResponseHandler responseHandler) {
        postWithToken(context, path, params, responseHandler, null);
    }

    public static void postWithToken(Context context, String path, Object params, TextHttpResponseHandler responseHandler, Dialog dialog) {
        send(false, path, toJson(params, true), responseHandler, dialog);
    }

    public static void getWithToken(Context context, String path, Object params, TextHttpResponseHandler responseHandler) {
        getWithToken(context, path, params, responseHandler, null);
    }

    public static void getWithToken(Context context, String path, Object params, TextHttpResponseHandler responseHandler, Dialog dialog) {
        send(true, path, toJson(params, true), responseHandler, dialog);
    }

    /**
     * The boolean is part of the callers' form only; the request is the same either way.
     */
    public static void getWithToken(Context context, String path, Object params, TextHttpResponseHandler responseHandler, boolean flag) {
        getWithToken(context, path, params, responseHandler, null);
    }

    public static void getWithToken(Context context, String path, Object params, TextHttpResponseHandler responseHandler, boolean flag, Dialog dialog) {
        getWithToken(context, path, params, responseHandler, dialog);
    }

    /** A RequestBase already carries the token it was built with. */
    private static JSONObject toJson(Object params, boolean withToken) {
        // A gson element is read back from its JSON text, and anything else, such as a request
        // bean, is converted by fastjson. The cast expects that conversion to give an object. For
        // example, an empty gson JsonObject prints as {} and parses to an empty JSONObject.
        JSONObject json = params instanceof JsonElement ? JSON.parseObject(params.toString()) : (JSONObject) JSON.toJSON(params);
        // A null result is replaced by an empty object, so the token can still be added.
        if (json == null) {
            json = new JSONObject();
        }
        if (withToken && !(params instanceof RequestBase)) {
            json.put("tonken", FFApp.getInstance().getSharePreference().getTonken());
        }
        return json;
    }

    /**
     * The callback is posted to the main looper whatever thread calls send. A dialog, if given, is
     * shown on the calling thread before the request begins.
     */
    private static void send(final boolean get, final String path, final JSONObject params,
                             final TextHttpResponseHandler responseHandler, final Dialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
        final String url = Constants.URL + path;
        // Created here so the background task can post its result back to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These stay at 0 and null when the request fails before a response arrives, and
                // that is what onFailure then receives.
                int status = 0;
                HttpResponse response = null;
                String body = null;
                Throwable error = null;
                try {
                    HttpUriRequest request;
                    if (get) {
                        StringBuilder query = new StringBuilder();
                        for (Map.Entry<String, Object> e : params.entrySet()) {
                            Object v = e.getValue();
                            // Each key and value is URL-encoded in UTF-8; string values go as they
                            // are, other values as their JSON text. For example, tonken abc and
                            // page 2 give ?tonken=abc&page=2 in the map's iteration order. An
                            // empty map leaves the URL without a query.
                            query.append(query.length() == 0 ? "?" : "&")
                                    .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(v instanceof String ? (String) v : JSON.toJSONString(v), "UTF-8"));
                        }
                        request = new HttpGet(url + query);
                    } else {
                        HttpPost post = new HttpPost(url);
                        // The whole parameter object is the body, sent as JSON text with the
                        // application/json content type.
                        post.setEntity(new StringEntity(params.toJSONString(), ContentType.APPLICATION_JSON));
                        request = post;
                    }
                    // A new client is built for each request, so only the thread pool is shared
                    // between calls.
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
                    HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
                    response = client.execute(request);
                    status = response.getStatusLine().getStatusCode();
                    // The body is decoded as UTF-8 when the entity names no charset. A response
                    // without an entity leaves the body null.
                    body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                    client.getConnectionManager().shutdown();
                } catch (Exception e) {
                    error = e;
                }
                // Final copies let the main-thread runnable capture the results.
                final int statusCode = status;
                final HttpResponse httpResponse = response;
                final String responseString = body;
                final Throwable throwable = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may already have been closed, so it is dismissed only while
                        // it is still showing.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Success needs both no exception and a 2xx status, and then a response
                        // exists whose headers can be read. For example, 204 goes to onSuccess,
                        // possibly with a null body. 404 goes to onFailure with its headers, its
                        // body and a null throwable.
                        if (throwable == null && statusCode >= 200 && statusCode < 300) {
                            responseHandler.onSuccess(statusCode, httpResponse.getAllHeaders(), responseString);
                        } else {
                            // With no response, onFailure gets status 0 and null headers alongside
                            // the exception.
                            responseHandler.onFailure(statusCode, httpResponse == null ? null : httpResponse.getAllHeaders(),
                                    responseString, throwable);
                        }
                    }
                });
            }
        });
    }
}
