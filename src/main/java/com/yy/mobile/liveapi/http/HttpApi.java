/*
 * Abstract HTTP contract on BaseApi: subclasses fetch a URL as a string using HttpRequestParams,
 * or post a raw string body, and report through response and error listeners.
 */
package com.yy.mobile.liveapi.http;

import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

public abstract class HttpApi extends BaseApi {
    public abstract void requestString(String url, HttpRequestParams params, ResponseListener<String> listener, ErrorListener errorListener);

    /**
     * Unlike requestString, this takes the body as a plain string and adds a
     * DownloadProgressCallback.
     */
    public abstract void requestPost(String url, String body, ResponseListener<String> listener, ErrorListener errorListener, DownloadProgressCallback progressCallback);
}
