/*
 * Base for channel templates that sort their components into header, body, footer and hidden
 * groups, each supplied by a subclass. The refresh methods pass one group to the component
 * manager. removeUnusedComponents drops each listed component whose fragment id is in neither the
 * footer group nor the hidden group.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import android.util.SparseArray;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.List;

public abstract class ChannelSectionTemplate extends ChannelTemplateBase {

    /** The name of the preview the section shows, set by the screen that runs it. */
    private String previewTag;

    public void setPreviewTag(String previewTag) {
        this.previewTag = previewTag;
    }

    /**
     * The subclass is asked for the group on every call, so the manager always gets what the
     * subclass returns now; body and footer work the same way.
     */
    public void refreshHeader() {
        SparseArray<IComponent> headerComponents = getHeaderComponents();
        getComponentManager().updateComponents(headerComponents);
    }

    public void refreshBody() {
        SparseArray<IComponent> bodyComponents = getBodyComponents();
        getComponentManager().updateComponents(bodyComponents);
    }

    public void refreshFooter() {
        SparseArray<IComponent> footerComponents = getFooterComponents();
        getComponentManager().updateComponents(footerComponents);
    }

    /**
     * 删除未使用组件
     */
    public void removeUnusedComponents() {
        // Components are matched by their fragment's view id, the same int key the groups use. For
        // example, a component whose id appears only in getBodyComponents is removed, while one
        // whose id is also in getHiddenComponents stays.
        List<IComponent> components = getComponentList();
        SparseArray<IComponent> footerComponents = getFooterComponents();
        SparseArray<IComponent> hiddenComponents = getHiddenComponents();
        if (components != null) {
            for (IComponent iComponent : components) {
                if (iComponent != null) {
                    if (iComponent.getFragment() != null) {
                        int id = iComponent.getFragment().getId();
                        if (footerComponents.get(id) == null && hiddenComponents.get(id) == null) {
                            if (getComponentManager() != null) {
                                getComponentManager().removeComponent(id);
                            }
                        }
                    }
                }
            }
        }
    }

    public abstract SparseArray<IComponent> getHeaderComponents();

    public abstract SparseArray<IComponent> getBodyComponents();

    public abstract SparseArray<IComponent> getFooterComponents();

    public abstract SparseArray<IComponent> getHiddenComponents();

}
