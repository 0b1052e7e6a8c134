/*
 * Stand-in for Umeng's update service (com.umeng.update.UmengUpdateAgent), an outside service that
 * cannot be had here. It holds the latest published version (latestVersionCode, latestVersion) in
 * place of Umeng's server and compares the app's own versionCode with it: status 0 has an update,
 * 1 has none, 2 no wifi while only wifi is allowed. There is no package to download: startDownload
 * only records the request.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

    public static int latestVersionCode = 1;
    public static String latestVersion = "1.0";
    public static UpdateResponse downloading;

    private static boolean onlyWifi = true;
    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;

    public static void setUpdateOnlyWifi(boolean b) {
        onlyWifi = b;
    }

    public static void setUpdateAutoPopup(boolean b) {
        autoPopup = b;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void update(Context context) {
        int status;
        UpdateResponse response = new UpdateResponse();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        if (onlyWifi && (net == null || net.getType() != ConnectivityManager.TYPE_WIFI)) {
            status = 2;
        } else {
            int current;
            try {
                current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                current = 0;
            }
            response.hasUpdate = current < latestVersionCode;
            response.version = latestVersion;
            response.updateLog = "";
            status = response.hasUpdate ? 0 : 1;
        }
        if (listener != null) {
            listener.onUpdateReturned(status, response);
        }
        if (status == 0 && autoPopup) {
            showUpdateDialog(context, response);
        }
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + response.version)
                .setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        startDownload(context, response);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    public static void startDownload(Context context, UpdateResponse response) {
        downloading = response;
    }
}
