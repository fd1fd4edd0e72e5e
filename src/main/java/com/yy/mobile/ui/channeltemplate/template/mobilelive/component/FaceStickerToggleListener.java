/*
 * Callback that receives a boolean toggle state through onToggle.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

public interface FaceStickerToggleListener {
    public void onToggle(boolean toggle);
}
