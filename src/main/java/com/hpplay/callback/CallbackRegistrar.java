/*
 * Contract for registering a text callback and setting a retry count.
 */
package com.hpplay.callback;

public interface CallbackRegistrar {
    void setTextCallback(TextCallback callback);
    
    void setRetryCount(int count);
}
