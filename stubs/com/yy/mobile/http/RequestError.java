// Stand-in for the host's HTTP library: why a request failed (responseData is null without a response).
package com.yy.mobile.http;

public class RequestError extends Exception {
    public final ResponseData responseData;

    public RequestError(String message, ResponseData responseData, Throwable cause) {
        super(message, cause);
        this.responseData = responseData;
    }
}
