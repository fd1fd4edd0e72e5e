package com.yy.mobile.ui.meidabasicvideoview;

/**
 * Where a video view sits on screen, in px: position, size, bottom margin and its layout style.
 */
public class MediaVideoViewSite {
    private int x;
    private int y;
    private int width;
    private int height;
    private int marginBottom;
    private int style;
    private int scaleMode;
    private int zOrderOnTop;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setZOrderOnTop(int zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
    }

    @Override
    public String toString() {
        return "MediaVideoViewSite{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height
                + ", marginBottom=" + marginBottom + ", style=" + style + '}';
    }
}
