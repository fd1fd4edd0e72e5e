/*
 * Holds the event id strings for plugin statistics and builds the common Property each report
 * carries. The channel values are read from the channel link core at call time.
 */
package com.garvato.core.plugincenter;

import com.yy.hiidostatis.defs.obj.Property;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;

/**
 * @Des 插麦后台打点
 */
public class PluginStatistics {

    /**
     * These ids are kept as strings, so leading zeros, as in "0001", are preserved.
     */
    public static final String eventIdBase = "51710";


    public static final String eventIdShow = "0001";

    public static final String eventIdClick = "0002";

    public static final String eventIdInstall = "0006";

    public static final String eventIdUninstall = "0010";

    public static final String eventIdUpdate = "0011";

    public static final String eventIdLoad = "0012";

    public static final String eventIdError = "0013";

    public static final String eventIdRetry = "0014";

    public static final String eventIdCancel = "0015";

    /**
     * 公共打点属性：key1 为当前顶级频道 id，key2 取自频道连接 core
     */
    public static Property  buildCommonProperty(){
        Property property = new Property();
        // Both the core and its channel info may be null, and either case reports key1 as "0".
        // Otherwise key1 is the decimal topSid, so 12345 gives "12345".
        ChannelInfo channelInfo= ICoreManagerBase.getChannelLinkCore() == null ? null : ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        if (channelInfo == null) {
            property.putString("key1", "0");
        } else {
            property.putString("key1", String.valueOf(channelInfo.topSid));
        }
        // The core is looked up again rather than reused from above. When present, key2 is the
        // current sub sid turned to text by string concatenation, so it is never null.
        IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
        if (core != null) {
            property.putString("key2", "" + core.getCurrentSubSid());
        } else {
            property.putString("key2", "0");
        }
        return property;
    }
}
