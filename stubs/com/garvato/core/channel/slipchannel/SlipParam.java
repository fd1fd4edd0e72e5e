// Stand-in for the host framework's swipe-channel query.
package com.garvato.core.channel.slipchannel;

import java.util.List;

/**
 * What the channel list a swipe moves through is fetched by.
 */
public class SlipParam {
    public int hostType;
    public int moduleId;
    public String cacheKey;
    public List<SlipChannelInfo> channelInfos;
    public String location;
    public String searchKey;
    public String shakeKey;
    public String shakeIdx;
    public int shakeMode;
    public String shakeParam;
}
