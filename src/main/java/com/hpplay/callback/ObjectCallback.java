/*
 * Single-method callback that hands an untyped Object result to its implementer.
 */
package com.hpplay.callback;

public interface ObjectCallback {
    void onObjectReceived(Object result);
}
