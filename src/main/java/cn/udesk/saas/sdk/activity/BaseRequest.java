/*
 * Base for requests whose reply is read as a string and whose full URL is built from a path, a
 * parameter map and a signing flag before the superclass gets it.
 */
package cn.udesk.saas.sdk.activity;

import java.util.Map;

import cn.udesk.volley.Response;
import cn.udesk.volley.toolbox.StringRequest;

public abstract class BaseRequest extends StringRequest {

	private boolean signed = false;

	public BaseRequest(int method, String path, Response.Listener listener, Response.ErrorListener errorListener,Map map,boolean signed) {
		super(method, HttpHelper.buildUrl(path, signed,map), listener, errorListener);
		this.signed = signed;
	}
	
}
