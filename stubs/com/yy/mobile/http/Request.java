// Stand-in for the host's HTTP library: one HTTP request, performed with HttpURLConnection.
package com.yy.mobile.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends url (with the parameters as its query string) by GET, or by POST when it has a body;
 * the result of parseResponse goes to the response listener, a failure (no answer, or a status
 * of 400 and above) to the error listener, and the progress of the response body to the progress
 * callback, each on the handler's thread.
 */
public abstract class Request {
    public enum Priority {
        LOW, NORMAL, HIGH
    }

    protected final String url;
    protected final HttpRequestParams params;
    @SuppressWarnings("rawtypes")
    private final ResponseListener listener;
    private final ErrorListener errorListener;
    private final DownloadProgressCallback progressCallback;
    private HttpHeaders headers = new HttpHeaders();
    private byte[] body;
    private Priority priority = Priority.NORMAL;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 1f);

    protected Request(String url, HttpRequestParams params, ResponseListener<?> listener, ErrorListener errorListener,
                      DownloadProgressCallback progressCallback) {
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
        this.progressCallback = progressCallback;
        if (params != null && params.getHeaders() != null) {
            headers.putAll(params.getHeaders());
        }
    }

    /** Turns the response into what the response listener receives. */
    protected abstract Object parseResponse(ResponseData response) throws IOException;

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    public void setBody(String body) {
        setBody(body.getBytes(StandardCharsets.UTF_8));
    }

    protected void setBody(byte[] body) {
        this.body = body;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setMaxRetries(int maxRetries) {
        retryPolicy = new RetryPolicy(retryPolicy.timeoutMs, maxRetries, 1f);
    }

    /** Performs the request on the calling thread and posts the outcome to the handler. */
    @SuppressWarnings("unchecked")
    void perform(Handler handler) {
        RequestError error = null;
        for (int attempt = 0; attempt <= retryPolicy.maxRetries; attempt++) {
            try {
                final Object result = parseResponse(execute(handler));
                if (listener != null) {
                    handler.post(() -> listener.onResponse(result));
                }
                return;
            } catch (RequestError e) {
                error = e;
            } catch (IOException | RuntimeException e) {
                error = new RequestError(e.toString(), null, e);
            }
        }
        final RequestError failure = error;
        if (errorListener != null) {
            handler.post(() -> errorListener.onErrorResponse(failure));
        }
    }

    private ResponseData execute(Handler handler) throws IOException, RequestError {
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpRequestManager.getUrlWithQueryString(url, params)).openConnection();
        try {
            connection.setConnectTimeout(retryPolicy.timeoutMs);
            connection.setReadTimeout(retryPolicy.timeoutMs);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ResponseData response = new ResponseData(status, read(in, connection.getContentLengthLong(), handler));
            if (status >= 400) {
                throw new RequestError("HTTP " + status + " from " + url, response, null);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private byte[] read(InputStream in, final long total, Handler handler) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (progressCallback != null) {
                    final DownloadProgress progress = new DownloadProgress(out.size(), total);
                    handler.post(() -> progressCallback.onProgress(progress));
                }
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
