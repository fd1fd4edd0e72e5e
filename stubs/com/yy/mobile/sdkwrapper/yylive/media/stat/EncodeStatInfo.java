// Stand-in for the media SDK's encoder statistics.
package com.yy.mobile.sdkwrapper.yylive.media.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * The encoder's status values (server address, bytes...) and, per stream, its producer figures.
 */
public class EncodeStatInfo {
    public Map<Integer, Object> statusMap = new HashMap<>();
    public Map<Long, Map<Integer, Integer>> encodeMap = new HashMap<>();
}
