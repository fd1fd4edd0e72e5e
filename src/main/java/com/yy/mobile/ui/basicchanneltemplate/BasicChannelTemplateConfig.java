package com.yy.mobile.ui.basicchanneltemplate;

/**
 * The general room, also used for any room kind without a config of its own.
 */
public class BasicChannelTemplateConfig extends ChannelTemplateConfig {

    public BasicChannelTemplateConfig() {
        super("general");
    }
}
