/*
 * Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface): the real one comes only
 * as an AAR with native code that cannot run here. init keeps the application, setAlias records
 * the device's alias, and JPushServer (the push server's stand-in) delivers custom messages to it
 * the way the SDK does: a MESSAGE_RECEIVED broadcast to the app's own receiver.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    static Context context;
    static String alias;
    static boolean debug;

    public static void setDebugMode(boolean b) {
        debug = b;
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static void setAlias(Context c, String a, TagAliasCallback callback) {
        alias = a;
        if (callback != null) {
            callback.gotResult(0, a, null);
        }
    }
}
