package com.yy.mobile.ui.meidabasicvideoview;

/**
 * The portrait 9:16 layout of a portrait source.
 */
public class MediaVideo9x16ModeInfo extends MediaVideoModeInfo {
    public MediaVideo9x16ModeInfo() {
        originalScreen = 1;
        verticalStyle = 0;
        horizontalStyle = 0;
    }
}
