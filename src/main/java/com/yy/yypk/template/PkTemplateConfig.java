package com.yy.yypk.template;

import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;

/**
 * The PK room.
 */
public class PkTemplateConfig extends ChannelTemplateConfig {

    public PkTemplateConfig() {
        super("pk");
    }
}
