/*
 * Copies an encoded video frame into a new FrameData, sets its size fields and a codec flag, and
 * hands it to the shared MediaEngine instance. pushEncodedVideo does the packing, and the private
 * pushToEncoder makes the single engine call.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.sdkwrapper.yylive.media.FrameData;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.garvato.core.media.VideoCodecType;

/**
 * <p>
 *     用于将对应编码格式的视频数据推入编码器
 * </p>
 */

public class EncodedVideoPusher {

    /**
     * <p>
     *     推送编码视频帧数据至{@link MediaEngine}，目前支持H264、H265格式
     * </p>
     * @param data 编码数据
     * @param size 编码数据的字节数
     * @param width 帧的宽
     * @param height 帧的高
     * @param codec 当前帧的编码格式
     */
    public static void pushEncodedVideo(byte[] data,
                                        int size,
                                        long width,
                                        long length,
                                        int height,
                                        VideoCodecType codec) {
        FrameData frameData = new FrameData();
        // Only the first size bytes are copied, so data must hold at least size bytes or arraycopy
        // throws. Because the frame gets its own array, it keeps no reference to the caller's
        // buffer.
        frameData.data = new byte[size];
        System.arraycopy(data, 0, frameData.data, 0, size);
        frameData.offset = size;
        // width and length arrive as long and are narrowed with a plain cast, so values above
        // Integer.MAX_VALUE wrap rather than fail.
        frameData.width = (int) width;
        frameData.length = (int) length;
        frameData.height = height;
        // stride carries the codec choice: 1 only for HARD_CODEC_H265, and 0 for H264, X264 and
        // any other value, null included.
        if (codec == VideoCodecType.HARD_CODEC_H264 || codec == VideoCodecType.SOFT_CODEC_X264) {
            frameData.stride = 0;
        } else if (codec == VideoCodecType.HARD_CODEC_H265) {
            frameData.stride = 1;
        } else {
            frameData.stride = 0;
        }

        pushToEncoder(frameData);
    }

    private static void pushToEncoder(FrameData frameData) {
        MediaEngine.Instance.getEngine().pushEncodedVideoData(frameData);
    }
}
