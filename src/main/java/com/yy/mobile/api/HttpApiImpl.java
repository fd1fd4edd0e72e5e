/*
 * Passes string requests and file uploads straight to the shared HttpRequestManager instance,
 * which does the work. Both methods return nothing, so results come back only through the given
 * response, error and progress listeners.
 */
package com.yy.mobile.api;

import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.http.HttpApi;

public class HttpApiImpl extends HttpApi {

    @Override
    public void requestString(String url, HttpRequestParams params,
                            ResponseListener<String> listener, ErrorListener errorListener) {
        HttpRequestManager.getInstance().submitRequest(url, params, listener, errorListener);
    }

    @Override
    public void requestPost(String url, String file, ResponseListener<String> listener,
                           ErrorListener errorListener, DownloadProgressCallback progressCallback) {
        HttpRequestManager.getInstance().submitUploadRequest(url, file, listener, errorListener, progressCallback);
    }
}
