/*
 * Stand-in for udesk's repackaged Volley (cn.udesk.volley): a thin shim over the served Volley's
 * JsonObjectRequest. The repackaged Volley names the header method a(); getHeaders() hands on to it.
 */
package cn.udesk.volley.toolbox;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

import cn.udesk.volley.Response;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /** The request's extra headers. */
    public Map<String, String> a() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getHeaders() {
        return a();
    }
}
