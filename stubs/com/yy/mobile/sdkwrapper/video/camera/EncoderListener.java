// Stand-in for the host SDK's encoder callbacks (start, size change, frames, stop, errors).
package com.yy.mobile.sdkwrapper.video.camera;

import com.garvato.core.media.VideoCodecType;

public interface EncoderListener {
    void onEncoderStart(int bitrate, int frameRate);

    void onEncoderSizeChanged(int width, int height);

    void onEncoderStop();

    void onEncoderReset();

    void onEncodedFrame(byte[] data, int dataSize, long timeStampMs, long frameSizeBytes, int flags, VideoCodecType codecType);

    void onEncoderError(String error);
}
