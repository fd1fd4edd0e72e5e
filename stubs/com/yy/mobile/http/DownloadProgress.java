// Stand-in for the host's HTTP library: bytes done and total bytes of a transfer.
package com.yy.mobile.http;

public class DownloadProgress {
    private final long current;
    private final long total;

    public DownloadProgress(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public long getProgress() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return current + "/" + total;
    }
}
