package com.yy.mobile.ui.meidabasicvideoview;

/**
 * The landscape 4:3 layout: a landscape source, shown at 4:3 in portrait.
 */
public class MediaVideo4x3ModeInfo extends MediaVideoModeInfo {
    public MediaVideo4x3ModeInfo() {
        originalScreen = 0;
        verticalStyle = 0;
        horizontalStyle = 0;
    }
}
