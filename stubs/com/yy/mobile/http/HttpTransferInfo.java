// Stand-in for the host's HTTP library: bytes done and total bytes of a transfer.
package com.yy.mobile.http;

public class HttpTransferInfo extends DownloadProgress {
    public HttpTransferInfo(long current, long total) {
        super(current, total);
    }
}
