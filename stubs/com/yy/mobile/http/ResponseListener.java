// Stand-in for the host's HTTP library: receives a request's result on the main thread.
package com.yy.mobile.http;

public interface ResponseListener<T> {
    void onResponse(T response);
}
