/*
 * Holds one broadcast stream's configuration as public mutable fields with no validation, and
 * toString unpacks streamKey into uid and publish id for logs.
 */
package com.garvato.core.media;

import java.util.HashMap;
import java.util.Map;

public class BroadCastConfigInfo {
    public int broadCastId;
    public boolean hasVideo;
    /**
     * Packed key with the uid in the high 32 bits and the publish id in the low 32 bits, as
     * toString splits them. For example, (5L << 32) | 7 logs uid=5 and publishid=7.
     */
    public long streamKey;
    public int appId;
    public long subSid;
    public int codeRate;
    /**
     * Defaults to landscape until a caller sets it.
     */
    public boolean isLandscapeBroadcast = true;
    public int videoType;
    public long fromBroadcastId;
    public int encodeType;
    public Map<Integer, Integer> metaData= new HashMap<>();
    public int streamSize = 0;

    @Override
    public String toString() {
        return "BroadCastConfigInfo{" +
                "uid=" + (streamKey >> 32) +
                ", broadCastId=" + broadCastId +
                ", hasVideo=" + hasVideo +
                ", streamKey=" + streamKey +
                ", appId=" + appId +
                ", subSid=" + subSid +
                ", codeRate=" + codeRate +
                ", isLandscapeBroadcast=" + isLandscapeBroadcast +
                ", videoType=" + videoType +
                ", fromBroadcastId=" + fromBroadcastId +
                ", encodeType=" + encodeType +
                ", metaData=" + metaData +
                ", streamSize=" + streamSize +
                ", publishid=" + (int) (streamKey & 0xFFFFFFFFL) +
                '}';
    }
}
