package com.yy.mobile.ui.turntable.listener;

/**
 * Told by the item bar when won fragments were composed into a gift.
 */
public interface ComposeListener {
    void onComposeResult(int composeNum, int finalChipNum, int finalChipNoId);
}
