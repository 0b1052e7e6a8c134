/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), an outside service that cannot
 * be had here: it only counts the page starts, resumes and events that the app reports.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    public static final Map<String, Integer> counts = new HashMap<String, Integer>();

    private static synchronized void count(String key) {
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    public static void onPageStart(String page) {
        count("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        count("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        count("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        count("pause:" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        count("event:" + eventId);
    }
}
