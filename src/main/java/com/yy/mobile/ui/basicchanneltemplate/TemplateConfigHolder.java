/*
 * Process-wide singleton holding the current TemplateConfig, created lazily with double-checked
 * locking on a volatile field; the config stays null until setTemplateConfig is called.
 */
package com.yy.mobile.ui.basicchanneltemplate;

public class TemplateConfigHolder {
    private static volatile TemplateConfigHolder instance;

    private TemplateConfig templateConfig;

    private TemplateConfigHolder() {}

    public static TemplateConfigHolder getInstance() {
        if (instance == null) {
            synchronized (TemplateConfigHolder.class){
                // Rechecked under the lock so that racing threads create only one instance.
                if (instance == null) {
                    instance = new TemplateConfigHolder();
                }
            }
        }
        return instance;
    }

    public final void setTemplateConfig(TemplateConfig config) {
        templateConfig = config;
    }

    public TemplateConfig getTemplateConfig() {
        return templateConfig;
    }
}
