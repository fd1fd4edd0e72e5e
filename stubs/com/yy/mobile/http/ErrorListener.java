// Stand-in for the host's HTTP library: receives a request's failure on the main thread.
package com.yy.mobile.http;

public interface ErrorListener {
    void onErrorResponse(RequestError error);
}
