// Stand-in for the media SDK's stream configuration event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.HashMap;
import java.util.Map;

/**
 * The broadcast groups of the watched streams: per stream key its app config, and per channel id
 * the channel's attributes (code rate, encode type, orientation...).
 */
public class AudienceStreamConfigInfo {

    public static class ChannelDetail {
        public long subSid;
        public boolean hasVideo;
        public int videoFlag;
        public Map<Integer, Integer> attributes = new HashMap<>();
        public Map<Integer, Integer> extraParams = new HashMap<>();
        public Map<Integer, Integer> metaData = new HashMap<>();
    }

    public static class AppChannelConfig {
        public int appId;
        public long subSid;
        public Map<Integer, ChannelDetail> channelDetails = new HashMap<>();
        /** The same channels as channelDetails. */
        public Map<Integer, ChannelDetail> channelConfigs = channelDetails;
    }

    public Map<Long, AppChannelConfig> streamKeyToConfig = new HashMap<>();
    public Map<Long, AppChannelConfig> appChannelConfigs = streamKeyToConfig;
}
