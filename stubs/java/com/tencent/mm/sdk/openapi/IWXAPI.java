/*
 * Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI), which is not served on
 * Maven Central. A billing stand-in: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Whether the WeChat app is installed on the device. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat; true when it was taken. */
    boolean sendReq(PayReq req);
}
