// Stand-in for the host app's JS API module: the callbacks through which native code answers a web page.
package com.yy.mobile.util.javascript.apiModule;

public interface IApiModule {

    interface IJsCallback {
        void invokeCallback(String result);
    }

    /** The same callback under the other name its callers use. */
    interface JsCallback extends IJsCallback {
    }

    interface ApiCallback {
        void onResult(String result);
    }
}
