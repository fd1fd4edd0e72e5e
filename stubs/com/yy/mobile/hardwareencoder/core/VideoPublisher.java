// Stand-in for the media SDK's publisher of encoded video: there is no stream server here, so frames are counted and dropped.
package com.yy.mobile.hardwareencoder.core;

import com.garvato.core.media.VideoCodecType;

public class VideoPublisher {

    private long publishedFrames;

    public void publishEncodedData(byte[] data, int dataSize, long timeStampMs, long frameSizeBytes, int flags,
                                   VideoCodecType codecType) {
        publishedFrames++;
    }
}
