package com.garvato.core.media;

import java.util.HashMap;
import java.util.Map;

/**
 * streamKey holds the uid in its high 32 bits, as toString shows.
 */
public class VideoBroadCastGroupInfo {

    /**
     * The key which used to subscribe, its high 32 bits are the uid
     */
    public long streamKey;

    /**
     * App id
     */
    public int appId;

    /**
     * Sub sid
     */
    public long subSid;

    /**
     * Channel id
     */
    public int channelId;
    
    /**
     * Whether to have video stream.
     */
    public int hasVideo=0;

    /**
     * Meta data
     */
    public Map<Integer, Integer> metaData = new HashMap<Integer, Integer>();

    /**
     * CodeRate Id.
     */
    public int codeRate;
    
    /**
     * whether there is only portrait group
     */
    public boolean isOnlyPortraitGroup = false;

    public boolean isChannelMatched() {
        // A channelId of 0 never matches, even when appId is also 0.
        return channelId != 0 && channelId == appId;
    }

    public boolean isVideoEnabled() {
        // Only the value 1 counts as video. The default 0 and every other value mean no video.
        return hasVideo == 1;
    }

    @Override
    public String toString() {
        return "YYVideoBroadCastGroupInfo{" +
                "streamKey=" + streamKey +
                ", uid=" + (streamKey >>> 32) +
                ", appId=" + appId +
                ", subSid=" + subSid +
                ", channelId=" + channelId +
                ", hasVideo=" + hasVideo +
                ", metaData=" + metaData +
                ", codeRate=" + codeRate +
                ", isOnlyPortraitGroup=" + isOnlyPortraitGroup +
                '}';
    }
}
