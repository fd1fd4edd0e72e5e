package com.yy.mobile.ui.ylink;

import com.yy.mobile.ui.basicchanneltemplate.BasicChannelTemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The room configs by business id.
 */
public enum TemplateConfigFactory {
    INSTANCE;

    private final ConcurrentHashMap<String, ChannelTemplateConfig> configs = new ConcurrentHashMap<>();

    TemplateConfigFactory() {
        // The treasure hunt room has a component list but no settings of its own.
        putTemplateConfig("treasurehunt", new ChannelTemplateConfig("treasurehunt"));
    }

    public void putTemplateConfig(String businessId, ChannelTemplateConfig config) {
        configs.put(businessId, config);
    }

    /**
     * @return null when no config has the business id.
     */
    public TemplateConfig getTemplateConfig(String businessId) {
        return businessId == null ? null : configs.get(businessId);
    }

    /**
     * The config of the business id, the general one when it has none.
     */
    public ChannelTemplateConfig getTemplateHandler(String businessId) {
        ChannelTemplateConfig config = businessId == null ? null : configs.get(businessId);
        if (config == null) {
            config = configs.get("general");
        }
        return config != null ? config : new BasicChannelTemplateConfig();
    }
}
