// Stand-in for the media SDK's video frame buffer.
package com.yy.mobile.sdkwrapper.yylive.media;

public class FrameData {
    public byte[] data;
    public int offset;
    public int length;
    public int width;
    public int height;
    public int stride;
}
