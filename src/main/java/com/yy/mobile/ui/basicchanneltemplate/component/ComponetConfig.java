package com.yy.mobile.ui.basicchanneltemplate.component;

/**
 * A component offered to a template from outside, with the name of the slot it goes into.
 */
public class ComponetConfig {
    public String componentId;
    public IComponent component;
}
