// Stand-in for the host's HTTP library: the query or form parameters of a request, and its settings.
package com.yy.mobile.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestParams {
    final Map<String, String> params = new LinkedHashMap<>();
    private HttpHeaders headers;
    CachePolicy cachePolicy;
    RequestConfig config;
    HttpRequestBody requestBody;
    DefaultRequestOption requestOption;
    RequestSigner signer;
    RequestTag tag;

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putAll(Map<String, String> values) {
        params.putAll(values);
    }

    public void remove(String key) {
        params.remove(key);
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }

    public void setRequestConfig(RequestConfig config) {
        setConfig(config);
    }

    public void setRequestBody(HttpRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void setRequestOption(DefaultRequestOption requestOption) {
        this.requestOption = requestOption;
    }

    public void setSigner(RequestSigner signer) {
        this.signer = signer;
    }

    public void setTag(RequestTag tag) {
        this.tag = tag;
    }
}
