package com.yy.mobilelive.ui.template;

import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;

/**
 * The audience's room of a mobile live broadcast.
 */
public class MobileLiveTemplateConfig extends ChannelTemplateConfig {

    public MobileLiveTemplateConfig() {
        super("mobilelive");
    }
}
