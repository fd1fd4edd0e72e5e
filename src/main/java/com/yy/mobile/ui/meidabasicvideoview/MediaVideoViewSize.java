package com.yy.mobile.ui.meidabasicvideoview;

/**
 * The size in px of the area the video is laid out in.
 */
public class MediaVideoViewSize {
    public int screenWidth;
    public int videoHeight;

    @Override
    public String toString() {
        return "MediaVideoViewSize{screenWidth=" + screenWidth + ", videoHeight=" + videoHeight + '}';
    }
}
