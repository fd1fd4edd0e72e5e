// Stand-in for the host live API library's ComponentApi.
package com.yy.mobile.liveapi;

import com.yy.mobile.ui.basicchanneltemplate.component.ComponetConfig;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Components offered to the templates by name, and the pending link prompt.
 */
public abstract class ComponentApi extends BaseApi {

    /** A link the user is asked to confirm. */
    public static class LiveLinkState {
        public boolean showDialog;
        public String title;
        public String message;
        public String okText;
    }

    public abstract void addComponent(ComponetConfig config, String templateName);

    /** Drops the components of a template, or of every template when the name is null. */
    public abstract void removeComponents(String templateName);

    public abstract void acceptLink(String extra);
}
