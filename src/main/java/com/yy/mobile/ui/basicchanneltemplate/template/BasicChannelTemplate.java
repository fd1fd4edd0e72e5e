package com.yy.mobile.ui.basicchanneltemplate.template;

import android.support.v4.app.Fragment;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.BasicChannelComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentRoot;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentFactory;

import java.util.List;

/**
 * The channel room (template 3): a container holding the component list of the current room
 * kind, "general" when the room kind has none.
 */
public class BasicChannelTemplate implements ComponentRoot {

    private BasicChannelComponentContainer container;

    @Override
    public void init(Template template) {
        TemplateConfig config = TemplateConfigHolder.getInstance().getTemplateConfig();
        Class<? extends BusinessModel> model = config == null ? null : ComponentFactory.getConfigClass(config.businessId);
        if (model == null) {
            model = ComponentFactory.getConfigClass("general");
        }
        container = new BasicChannelComponentContainer();
        container.setConfigClass(model);
        container.loadComponents(null);
        container.bindTemplate(template);
    }

    @Override
    public Fragment getFragment() {
        return container;
    }

    @Override
    public List<IComponent> getComponents() {
        return container == null ? null : container.getAllComponents();
    }
}
