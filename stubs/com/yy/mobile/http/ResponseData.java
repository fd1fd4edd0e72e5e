// Stand-in for the host's HTTP library: the status and body of an HTTP response.
package com.yy.mobile.http;

public class ResponseData {
    public final int statusCode;
    public final byte[] data;

    public ResponseData(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
