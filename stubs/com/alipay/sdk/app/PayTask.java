// Stand-in for the Alipay SDK's pay call: no payment can be made here, so every order comes back unpaid, as the SDK
// reports a payment the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
