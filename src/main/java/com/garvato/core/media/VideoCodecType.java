package com.garvato.core.media;

/**
 * The video encoder of a live.
 */
public enum VideoCodecType {
    SOFT_CODEC_X264,
    HARD_CODEC_H264,
    HARD_CODEC_H265
}
