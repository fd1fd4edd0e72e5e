package com.yy.social.template;

import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.social.ui.LoadingComponent;

import java.util.Map;

/**
 * The social (dating) room: a loading page stands in for the video.
 */
public class SocialTemplateConfig extends ChannelTemplateConfig {

    public SocialTemplateConfig() {
        super("social");
    }

    @Override
    public Map<String, IComponent> getComponentMap() {
        Map<String, IComponent> components = super.getComponentMap();
        components.put("basic_live_video_component", LoadingComponent.createInstance());
        return components;
    }

    @Override
    public boolean isLoadingTemplate() {
        return true;
    }

    @Override
    public boolean isSocialTemplate() {
        return true;
    }
}
