package com.yy.live.livetemplate;

import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;

/**
 * The entertainment room.
 */
public class EntertainmentTemplateConfig extends ChannelTemplateConfig {

    public EntertainmentTemplateConfig() {
        super("entertainment");
    }
}
