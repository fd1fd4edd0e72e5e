/*
 * Single-method listener receiving an untyped Object result, shaped like ObjectCallback.
 */
package com.hpplay.callback;

public interface ResultListener {
    void onObjectResult(Object result);
}
