package com.garvato.core.media;

/**
 * The anchor's live figures: set and actual rates, preview and capture sizes.
 */
public class LiveStatInfo {
    public int bitrate;
    public int fps;
    public int actuallyBitrate;
    public int actuallyFps;
    public int previewWidth;
    public int previewHeight;
    public int captureWidth;
    public int captureHeight;
}
