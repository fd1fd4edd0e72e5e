package com.garvato.core.prepare;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channel.prepare.ChannelPrepareInfo;
import com.garvato.core.channel.prepare.IChannelLinkPrepare;

/**
 * Base of a template's prepare step: prepare runs onPrepare, which subclasses extend.
 */
public abstract class ChannelLinkPrepareBase implements IChannelLinkPrepare {

    @Override
    public void prepare(ChannelPrepareInfo info) {
        onPrepare(info);
    }

    public void onPrepare(ChannelPrepareInfo info) {
        Logger2.info(this, "onPrepare topSid=" + info.topSid + " subSid=" + info.subSid + " type=" + info.joinChannelType);
    }
}
