package com.yy.mobile.ui.meidabasicvideoview;

import java.io.Serializable;

/**
 * How the video of a channel is laid out: the stream's styles (originalScreen 1 = a portrait source, verticalStyle /
 * horizontalStyle != 0 = fill the screen in that orientation), the size and offset in dp of the second video's small
 * window, and the top margin in dp of the video area.
 */
public class MediaVideoModeInfo implements Serializable {
    public int originalScreen;
    public int verticalStyle;
    public int horizontalStyle;
    public int x;
    public int y;
    public int width = 80;
    public int height = 128;
    public int videoHeightMarginTop;
    public boolean mNeedSpecialDeal;
    public boolean isConneectorLive;

    @Override
    public String toString() {
        return "MediaVideoModeInfo{originalScreen=" + originalScreen + ", verticalStyle=" + verticalStyle
                + ", horizontalStyle=" + horizontalStyle + ", x=" + x + ", y=" + y + ", width=" + width
                + ", height=" + height + ", videoHeightMarginTop=" + videoHeightMarginTop
                + ", mNeedSpecialDeal=" + mNeedSpecialDeal + ", isConneectorLive=" + isConneectorLive + '}';
    }
}
