package com.garvato.core.ent;

public class DefaultEntRetryPolicy extends EntRetryPolicy {
    public DefaultEntRetryPolicy() {
        this(5000, 1, 1f);
    }

    public DefaultEntRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }

    public DefaultEntRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier, boolean retryOnReconnect) {
        this(timeoutMs, maxRetries, backoffMultiplier);
    }
}
