// Stand-in for the media SDK's VideoEncodedFrameInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoEncodedFrameInfo {
    public long streamId;
    public int frameType;
    public long frameId;
    public long pts;
    public long dts;
    public int width;
    public int height;
    public byte[] data;
    public byte[] extraData;

    public VideoEncodedFrameInfo() {
    }

    public VideoEncodedFrameInfo(long streamId, int frameType, long frameId, long pts, long dts, int width, int height, byte[] data, byte[] extraData) {
        this.streamId = streamId;
        this.frameType = frameType;
        this.frameId = frameId;
        this.pts = pts;
        this.dts = dts;
        this.width = width;
        this.height = height;
        this.data = data;
        this.extraData = extraData;
    }
}
