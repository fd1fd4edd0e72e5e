/*
 * Declares two no-argument callbacks, onConfirm and onCancel2, for an implementer to receive.
 */
package com.yy.mobile.ui.basicfunction.callback;

public interface CompeteCallback {

    void onConfirm();

    void onCancel2();
}
