package com.yy.mobile.ui.basicchanneltemplate.component;

import android.support.v4.app.Fragment;

import com.yy.mobile.ui.basicchanneltemplate.Template;

import java.util.List;

/**
 * The top of a template: it builds the template's components and the fragment that holds them.
 */
public interface ComponentRoot {

    /**
     * Builds the components for the given template.
     */
    void init(Template template);

    /**
     * The fragment placed into the screen's template container.
     */
    Fragment getFragment();

    List<IComponent> getComponents();
}
