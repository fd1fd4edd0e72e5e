package com.yy.mobile.ui.basicchanneltemplate.template;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.yy.mobile.api.ComponentApiImpl;
import com.yy.mobile.liveapi.ComponentApi;
import com.yy.mobile.ui.basicchanneltemplate.BasicChannelComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentRoot;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponetConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentFactory;
import com.yy.mobile.ui.ylink.react.generate.ComponentIdMapper;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel room (template 3): a container holding the component list of the current room
 * kind, "general" when the room kind has none, and the components offered to that kind.
 */
public class BasicChannelTemplate implements ComponentRoot {

    private BasicChannelComponentContainer container;

    @Override
    public void init(Template template) {
        TemplateConfig config = TemplateConfigHolder.getInstance().getTemplateConfig();
        String business = config == null || ComponentFactory.getConfigClass(config.businessId) == null ? "general" : config.businessId;
        // The components the room offered this kind through ComponentApi, each in the slot of its id; popups
        // and unknown ids have none.
        SparseArray<IComponent> offered = new SparseArray<>();
        ComponentApiImpl api = (ComponentApiImpl) CoreApiManager.getInstance().getApi(ComponentApi.class);
        for (ComponetConfig offer : api == null ? new ArrayList<ComponetConfig>() : api.getComponents(business)) {
            int id = ComponentIdMapper.getIdByName(offer.componentId);
            if (id > 0xFFFFFF) {
                offered.put(id, offer.component);
            }
        }
        container = new BasicChannelComponentContainer();
        container.setConfigClass(ComponentFactory.getConfigClass(business));
        container.loadComponents(offered);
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
