// Stand-in for the camera SDK's decoder input description.
package com.yy.mobile.sdkwrapper.video.camera;

public class DecodeConfigHolder {
    public int width;
    public int height;
    public long pts;
    public byte[] config;

    public void setDecodeParams(int width, int height, long pts, byte[] config) {
        this.width = width;
        this.height = height;
        this.pts = pts;
        this.config = config;
    }
}
