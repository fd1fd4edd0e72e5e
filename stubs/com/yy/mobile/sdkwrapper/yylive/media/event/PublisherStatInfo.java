// Stand-in for the media SDK's publisher statistics event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import com.yy.mobile.sdkwrapper.yylive.media.stat.EncodeStatInfo;

import java.util.Map;

/**
 * The encoder statistics of a publishing user; statMap and streamMap are the status and per-stream
 * maps of EncodeStatInfo.
 */
public class PublisherStatInfo extends EncodeStatInfo {
    public long uid;
    public Map<Integer, Object> statMap = statusMap;
    public Map<Long, Map<Integer, Integer>> streamMap = encodeMap;
}
