/*
 * Single-method callback that delivers a String result to its implementer.
 */
package com.hpplay.callback;

public interface TextCallback {
    void onTextReceived(String result);
}
