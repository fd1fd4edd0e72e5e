// Stand-in for the host's HTTP library: the retry policy of a plain request.
package com.yy.mobile.http;

public class DefaultRetryPolicy extends RetryPolicy {
    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }
}
