package com.garvato.core.media;

import com.garvato.core.IBaseCore;

/**
 * Which channels show the portrait crop of their video.
 */
public interface IMediaVideoCropCore extends IBaseCore {

    boolean isChannelInWhiteList(long topSid, long subSid);

    default boolean isCropAvailable(long topSid, long subSid) {
        return isChannelInWhiteList(topSid, subSid);
    }
}
