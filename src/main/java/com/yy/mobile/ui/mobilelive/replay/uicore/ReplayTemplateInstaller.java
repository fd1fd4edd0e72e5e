/*
 * Registers the replay component template with the shared TemplateManager under id 7 when install
 * is called.
 */
package com.yy.mobile.ui.mobilelive.replay.uicore;

import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.mobilelive.replay.template.ReplayComponentTemplate;

public class ReplayTemplateInstaller {

    public static final void install() {
        TemplateManager.getInstance().registerTemplate(new Template(7L, ReplayComponentTemplate.class));
    }
}
