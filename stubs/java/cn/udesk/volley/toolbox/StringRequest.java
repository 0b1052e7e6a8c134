/*
 * Stand-in for udesk's repackaged Volley (cn.udesk.volley): a thin shim over the served Volley's
 * StringRequest. The repackaged Volley names the header method a(); getHeaders() hands on to it.
 */
package cn.udesk.volley.toolbox;

import java.util.Collections;
import java.util.Map;

import cn.udesk.volley.Response;

public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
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
