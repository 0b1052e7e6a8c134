/*
 * Stand-in for JPush's push server: sends a custom message to the devices whose alias matches
 * (the one initialised through JPushInterface), as the SDK hands it on: the broadcast
 * ACTION_MESSAGE_RECEIVED, in the app's package category, with the title, message and extras.
 */
package cn.jpush.android.api;

import android.content.Intent;

public class JPushServer {

    /** Returns whether a device with that alias got the message. */
    public static boolean sendMessage(String alias, String title, String message, String extras) {
        if (JPushInterface.context == null || alias == null || !alias.equals(JPushInterface.alias)) {
            return false;
        }
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.addCategory(JPushInterface.context.getPackageName());
        intent.setPackage(JPushInterface.context.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        JPushInterface.context.sendBroadcast(intent);
        return true;
    }
}
