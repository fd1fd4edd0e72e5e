// Stand-in for the host's HTTP library: runs requests on background threads and answers on the main thread.
package com.yy.mobile.http;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestManager {
    private static final HttpRequestManager instance = new HttpRequestManager();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private Handler mainHandler;

    public static HttpRequestManager getInstance() {
        return instance;
    }

    public static HttpRequestManager instance() {
        return instance;
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public Request submitRequest(final Request request) {
        final Handler handler = mainHandler();
        executor.execute(() -> request.perform(handler));
        return request;
    }

    public Request addRequest(Request request) {
        return submitRequest(request);
    }

    /** GETs url with the parameters as its query string; the listener receives the body. */
    public void submitRequest(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) {
        submitRequest(new HttpRequest(url, params, listener, errorListener));
    }

    // submitRequest under the other names its callers use.
    public void request(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) { submitRequest(url, params, listener, errorListener); }
    public void get(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) { submitRequest(url, params, listener, errorListener); }
    public void submitGetRequest(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) { submitRequest(url, params, listener, errorListener); }
    public void submitQuery(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) { submitRequest(url, params, listener, errorListener); }
    public void submitStringRequest(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) { submitRequest(url, params, listener, errorListener); }
    public void submitStringQueryRequest(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) { submitRequest(url, params, listener, errorListener); }

    /** POSTs the parameters as a form. */
    public void postRequest(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) {
        HttpRequest request = new HttpRequest(url, null, listener, errorListener);
        request.getHeaders().put("Content-Type", "application/x-www-form-urlencoded");
        request.setBody(params == null ? "" : queryString(params.params));
        submitRequest(request);
    }

    /** Saves the body of url to path; the listener receives the path. */
    public void submitDownloadRequest(String url, final String path, ResponseListener<? super String> listener, ErrorListener errorListener,
                                      DownloadProgressCallback progressCallback, boolean unused) {
        submitRequest(new Request(url, null, listener, errorListener, progressCallback) {
            @Override
            protected Object parseResponse(ResponseData response) throws IOException {
                File file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.data);
                }
                return path;
            }
        });
    }

    public void submitDownloadRequest(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener,
                                      DownloadProgressCallback progressCallback) {
        submitDownloadRequest(url, path, listener, errorListener, progressCallback, false);
    }

    public void submitDownloadRequest(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener) {
        submitDownloadRequest(url, path, listener, errorListener, null, false);
    }

    // submitDownloadRequest under the other names its callers use.
    public void download(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener, DownloadProgressCallback progressCallback, boolean unused) { submitDownloadRequest(url, path, listener, errorListener, progressCallback, unused); }
    public void download(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener, DownloadProgressCallback progressCallback) { submitDownloadRequest(url, path, listener, errorListener, progressCallback); }
    public void download(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener) { submitDownloadRequest(url, path, listener, errorListener); }
    public void downloadFile(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener) { submitDownloadRequest(url, path, listener, errorListener); }
    public void downloadFile(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener, DownloadProgressCallback progressCallback) { submitDownloadRequest(url, path, listener, errorListener, progressCallback); }
    public void submitDownload(String url, String path, ResponseListener<? super String> listener, ErrorListener errorListener, DownloadProgressCallback progressCallback, boolean unused) { submitDownloadRequest(url, path, listener, errorListener, progressCallback, unused); }

    /** POSTs the file's bytes to url. */
    public void submitUploadRequest(String url, String file, ResponseListener<? super String> listener, ErrorListener errorListener,
                                    DownloadProgressCallback progressCallback) {
        submitRequest(new UploadRequest(url, null, listener, errorListener, progressCallback, new File(file)));
    }

    /** url with the parameters appended as its query string. */
    public static String getUrlWithQueryString(String url, HttpRequestParams params) {
        if (params == null || params.params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + queryString(params.params);
    }

    // getUrlWithQueryString under the other names its callers use.
    public static String buildUrl(String url, HttpRequestParams params) { return getUrlWithQueryString(url, params); }
    public static String getRequestUrl(String url, HttpRequestParams params) { return getUrlWithQueryString(url, params); }

    private static String queryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return query.toString();
    }
}
