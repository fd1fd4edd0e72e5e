package com.yy.mobile.ui.basicchanneltemplate.component;

import android.support.v4.app.Fragment;

import com.yy.mobile.ui.basicchanneltemplate.Template;

/**
 * A piece of a room screen: a fragment placed into a container view of its template.
 */
public interface IComponent {

    Fragment getFragment();

    Fragment getContent();

    /**
     * A hidden component is added detached and shown later.
     */
    boolean isInitHidden();

    void setTemplate(Template template);

    Template getTemplate();
}
