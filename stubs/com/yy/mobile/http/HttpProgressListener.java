// Stand-in for the host's HTTP library: a progress callback that takes an HttpTransferInfo.
package com.yy.mobile.http;

public abstract class HttpProgressListener implements DownloadProgressCallback {
    public abstract void onProgress(HttpTransferInfo transferInfo);

    @Override
    public void onProgress(DownloadProgress progress) {
        onProgress(new HttpTransferInfo(progress.getCurrent(), progress.getTotal()));
    }
}
