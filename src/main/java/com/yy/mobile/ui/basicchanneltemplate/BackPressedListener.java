package com.yy.mobile.ui.basicchanneltemplate;

/**
 * Gets the back press before the screen does.
 */
public interface BackPressedListener {
    /**
     * @return true when the press was consumed.
     */
    boolean onBackPressed();

    /**
     * @return true to stay registered after consuming a press.
     */
    boolean persist();
}
