/*
 * Sends a JSON request to a path that HttpHelper.buildUrl turns into a full URL, using the signing
 * flag and the parameter map, and marks both the reply and the body as JSON.
 */
package cn.udesk.saas.sdk.activity;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.udesk.volley.Response;
import cn.udesk.volley.toolbox.JsonObjectRequest;

public class AgentRequest extends JsonObjectRequest {

	private boolean signed = false;

	public AgentRequest(int method, String path, JSONObject jsonRequest, Response.Listener<JSONObject> resListener,
			Response.ErrorListener errorListener,Map params,boolean signed) {
		super(method, HttpHelper.buildUrl(path, signed,params), jsonRequest, resListener, errorListener);
		Log.i("htturl", "---------->parsul="+HttpHelper.buildUrl("/api/v2/im/agent.json", signed,params));
		this.signed = signed;
	}
	
	// JSON headers sent with the request
	@Override
	public Map<String, String> a() {
		// Each call builds a new map, so a caller that adds to it changes no other request.
		Map<String, String> map = new HashMap<String, String>();
		map.put("Accept", "application/json");
		map.put("Content-Type", "application/json; charset=UTF-8");
		return map;
	}
	
}
