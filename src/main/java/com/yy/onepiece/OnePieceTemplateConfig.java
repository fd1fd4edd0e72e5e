package com.yy.onepiece;

import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;

/**
 * The one-piece room.
 */
public class OnePieceTemplateConfig extends ChannelTemplateConfig {

    public OnePieceTemplateConfig() {
        super("onepiece");
    }
}
