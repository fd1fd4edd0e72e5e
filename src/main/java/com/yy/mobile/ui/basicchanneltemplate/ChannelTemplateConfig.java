package com.yy.mobile.ui.basicchanneltemplate;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a kind of room looks and behaves. The defaults are those of the general room; each room's
 * config overrides what differs.
 */
public class ChannelTemplateConfig extends TemplateConfig {

    public ChannelTemplateConfig(String businessId) {
        super(businessId);
    }

    /**
     * Components of the room screen, by slot name, that replace the screen's own.
     */
    public Map<String, IComponent> getComponentMap() {
        return new HashMap<>();
    }

    /**
     * Slot names of the room screen that stay empty.
     */
    public List<String> getDisabledComponentIds() {
        return Collections.emptyList();
    }

    public boolean isHostChannel() {
        return false;
    }

    public boolean isSwipeDisabled() {
        return false;
    }

    /**
     * The room shows a loading page instead of the video.
     */
    public boolean isLoadingTemplate() {
        return false;
    }

    public boolean isPortraitOnly() {
        return false;
    }

    public boolean isSupportLianMai() {
        return true;
    }

    public boolean isChatHidden() {
        return false;
    }

    public boolean isTipsDisabled() {
        return false;
    }

    public boolean isShareHidden() {
        return false;
    }

    public boolean isRotateHidden() {
        return false;
    }

    public boolean isLossTipDisabled() {
        return false;
    }

    public boolean isSimpleTemplate() {
        return false;
    }

    public boolean isNobleHidden() {
        return false;
    }

    public boolean isShowMicImage() {
        return false;
    }

    public boolean isShareTipShown() {
        return false;
    }

    public boolean isAdminEnabled() {
        return true;
    }

    public boolean isSocialTemplate() {
        return false;
    }
}
