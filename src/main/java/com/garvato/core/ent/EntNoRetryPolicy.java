package com.garvato.core.ent;

/** Sends a request once. */
public class EntNoRetryPolicy extends EntRetryPolicy {
    public EntNoRetryPolicy() {
        super(5000, 0, 0f);
    }
}
