// Stand-in for the WeChat SDK's API: registering and sending pay requests to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** false when the request could not be handed to WeChat. */
    boolean sendReq(PayReq req);
}
