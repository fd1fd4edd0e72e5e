// Stand-in for the camera SDK's audio frame.
package com.yy.mobile.sdkwrapper.video.camera;

public class AudioStreamFrame {
    public long streamId;
    public int sampleRate;
    public int channels;
    public byte[] data;
    public int length;
    public long pts;
    public long dts;
    public int frameType;

    public void setFrameParams(long streamId, int sampleRate, int channels, byte[] data, int length, long pts, long dts, int frameType) {
        this.streamId = streamId;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.data = data;
        this.length = length;
        this.pts = pts;
        this.dts = dts;
        this.frameType = frameType;
    }
}
