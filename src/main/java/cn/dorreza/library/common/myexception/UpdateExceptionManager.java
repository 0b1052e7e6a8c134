/*
 * Uploads a stored crash log to the server and removes the local copy once the server confirms
 * receipt. postLog reads the "CrashHandler" entry from FileCache and does nothing when that entry
 * is null or empty. Otherwise it posts the text together with the user token.
 */
package cn.dorreza.library.common.myexception;

import android.app.Activity;
import android.util.Log;

import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;

import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateExceptionManager {
    Activity mContext;
    public UpdateExceptionManager(Activity mContext) {
        this.mContext = mContext;

    }

    public void postLog(){
        final FileCache cache = new FileCache(mContext);
        String errLog = cache.readJsonFile("CrashHandler");
        if(errLog != null && !errLog.equals("")) {
            Log.v("fferrLog", errLog);
            JsonObject request = new JsonObject();
            request.addProperty("errLog", errLog);
            request.addProperty("platForm", 1);

            ApiClient.postWithToken(mContext, "system/updateErrorLog", request, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Utils.Tlog("updateErrorLog", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        Boolean operationStatus = response.getBoolean("operationStatus");
                        // This read happens before the status test, so a reply without "msg"
                        // throws and the log stays cached even when operationStatus is true.
                        response.getString("msg");
                        if (operationStatus) {
                            // The log is deleted only on a confirmed success. A false status,
                            // unparsable JSON or a network failure leaves the log in place to be
                            // sent again on the next postLog call.
                            cache.deleteCache("CrashHandler");
                        }
                    } catch (JSONException e) {
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
    }
}
