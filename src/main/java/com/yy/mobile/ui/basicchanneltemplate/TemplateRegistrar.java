/*
 * Registers a Template that pairs the value 3 with BasicChannelTemplate in the TemplateManager
 * singleton.
 */
package com.yy.mobile.ui.basicchanneltemplate;

import com.yy.mobile.ui.basicchanneltemplate.template.BasicChannelTemplate;

public class TemplateRegistrar {
    public static final void registerBasicChannelTemplate() {
        TemplateManager ins = TemplateManager.getInstance();
        ins.registerTemplate(new Template(3L, BasicChannelTemplate.class));
    }
}
