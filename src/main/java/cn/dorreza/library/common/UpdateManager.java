/*
 * Checks whether the installed app must or may be updated, and drives the Umeng update agent to
 * match. onForceUpdate first asks the server for the lowest accepted version. If the installed
 * versionCode is below it, a dialog that cannot be dismissed either starts the update or closes
 * the activity; otherwise the flow falls through to an ordinary update check. The private
 * onCheckApp sets a new listener on the agent before each update request. Its two flags decide
 * whether a found update is shown in a dialog or downloaded at once, and whether the other
 * outcomes raise a toast.
 */
package cn.dorreza.library.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.RPgetVersion;
import cn.dorreza.library.views.controls.DialogTip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;

public class UpdateManager {

    public UpdateManager() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
    }

    /**
     * This is the manual check: it shows the agent's update dialog and reports each other handled
     * status with a toast.
     */
    public void onCheckApp(Activity mContext) {
        this.onCheckApp(mContext, true, true);
    }

    public void onForceUpdate(final Activity context){
        getVersion(context);
    }

    private void getVersion(final Activity context){
        JSONObject request = new JSONObject();

        request.put("platForm", "ANDROID");

        ApiClient.post(context, "system/getVersion", request, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Utils.Tlog("getVersion", responseString);
                RPgetVersion response = JSON.parseObject(responseString, RPgetVersion.class);
                // A null parse result or a false operationStatus skips the version comparison and
                // goes straight to the non-forced check below.
                if (response != null && response.operationStatus) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                        int version = pi.versionCode;

                        // For example, installed versionCode 5 with lowestVersion 7 shows the
                        // blocking dialog, while 7 against 7 does not block.
                        if (version < response.lowestVersion) {

                            final DialogTip dlg = new DialogTip(context, "您现在的版本太低，需更新才能正常使用！", null);
                            dlg.setCancelable(false);
                            dlg.setListenser(new DialogTip.OnChooseDialog() {
                                @Override
                                public void ChooseResult(Boolean isConfirm) {
                                    if (isConfirm) {
                                        // Confirming starts the download at once and finishes the
                                        // activity; declining only finishes it.
                                        onCheckApp(context, false, false);
                                    } else {
                                        context.finish();
                                    }
                                }
                            });
                            dlg.show();
                            // Returning here keeps the ordinary check below from also running
                            // while the blocking dialog is shown.
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {

                    }
                }
                // This point is reached when the server call succeeded but no forced update
                // applies, including when the package info lookup throws.
                onCheckApp(context, true, false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.Tlog("getVersion", responseString);
                // A failed version request does not block the user; the code falls back to the
                // dialog-style check with toasts turned off.
                onCheckApp(context, true, false);
            }
        });
    }

    private void onCheckApp(final Activity context, final boolean isShowDlg, final boolean istoast) {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Auto popup is off, so this listener alone decides between showing the dialog and
        // downloading directly.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        if (isShowDlg) {
                            UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        } else {
                            UmengUpdateAgent.startDownload(context, updateInfo);
                            context.finish();
                        }
                        break;
                    case 1: // has no update
                        if (istoast) {
                            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2: // none wifi
                        if (istoast) {
                            Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3: // time out
                        if (istoast) {
                            Toast.makeText(context, "超时", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        UmengUpdateAgent.update(context);
    }
}
