// Stand-in for the host's HTTP library: timeout and retries of a request.
package com.yy.mobile.http;

public class RetryPolicy {
    final int timeoutMs;
    final int maxRetries;

    public RetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
    }
}
