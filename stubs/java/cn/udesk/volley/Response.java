/*
 * Stand-in for udesk's repackaged Volley (cn.udesk.volley): Google's Volley under another name. A
 * thin shim that hands on to the served Volley (com.mcxiaoke.volley:library, package com.android.volley).
 */
package cn.udesk.volley;

public class Response {

    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
    }
}
