package com.yy.crane;

import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;

/**
 * The crane room: portrait only, with its own video view, and co-host invites handled by the room itself.
 */
public class CraneTemplate extends ChannelTemplateConfig {

    public CraneTemplate() {
        super("crane");
    }

    @Override
    public boolean isPortraitOnly() {
        return true;
    }

    @Override
    public boolean isSupportLianMai() {
        return false;
    }
}
