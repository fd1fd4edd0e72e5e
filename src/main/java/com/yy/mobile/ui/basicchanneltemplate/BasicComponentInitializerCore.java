package com.yy.mobile.ui.basicchanneltemplate;

import com.garvato.core.AbstractBaseCore;

/**
 * The channel type of the room on screen is the business id of its template config.
 */
public class BasicComponentInitializerCore extends AbstractBaseCore implements IBasicComponentInitializerCore {

    @Override
    public boolean isChannelTypeAvailable() {
        return TemplateConfigHolder.getInstance().getTemplateConfig() != null;
    }

    @Override
    public String getChannelType() {
        TemplateConfig config = TemplateConfigHolder.getInstance().getTemplateConfig();
        return config == null ? "" : config.businessId;
    }
}
