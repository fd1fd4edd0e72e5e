// Stand-in for the host's HTTP library: a request whose response body is a String.
package com.yy.mobile.http;

import java.nio.charset.StandardCharsets;

public class HttpRequest extends Request {
    public HttpRequest(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener) {
        super(url, params, listener, errorListener, null);
    }

    @Override
    protected Object parseResponse(ResponseData response) {
        return new String(response.data, StandardCharsets.UTF_8);
    }
}
