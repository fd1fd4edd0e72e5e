package com.yy.mobile.api;

import com.yy.mobile.liveapi.ComponentApi;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponetConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the components offered to each template by name, and the link the user is asked to
 * confirm (LinkDialogHelper shows it).
 */
public class ComponentApiImpl extends ComponentApi {

    public LiveLinkState linkState;

    private final Map<String, List<ComponetConfig>> components = new HashMap<String, List<ComponetConfig>>();

    @Override
    public synchronized void addComponent(ComponetConfig config, String templateName) {
        List<ComponetConfig> list = components.get(templateName);
        if (list == null) {
            list = new ArrayList<ComponetConfig>();
            components.put(templateName, list);
        }
        list.add(config);
    }

    /** The components offered to a template, in the order they were added. */
    public synchronized List<ComponetConfig> getComponents(String templateName) {
        List<ComponetConfig> list = components.get(templateName);
        return list == null ? new ArrayList<ComponetConfig>() : new ArrayList<ComponetConfig>(list);
    }

    @Override
    public synchronized void removeComponents(String templateName) {
        if (templateName == null) {
            components.clear();
        } else {
            components.remove(templateName);
        }
    }

    @Override
    public void acceptLink(String extra) {
        linkState = null;
    }
}
