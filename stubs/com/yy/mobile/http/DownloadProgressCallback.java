// Stand-in for the host's HTTP library: told of a transfer's progress on the main thread.
package com.yy.mobile.http;

public interface DownloadProgressCallback {
    void onProgress(DownloadProgress progress);
}
