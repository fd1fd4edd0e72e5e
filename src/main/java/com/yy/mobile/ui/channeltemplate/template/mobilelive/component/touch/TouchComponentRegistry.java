package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch components in dispatch order: a component comes before the components it names in getDependencies,
 * which are created and added first when missing; none already added names a new one, so it goes to the front.
 */
public class TouchComponentRegistry {
    private static final String TAG = "TouchComponentRegistry";

    private final List<TouchComponent> components = new ArrayList<>();

    public List<TouchComponent> getComponents() {
        return new ArrayList<>(components);
    }

    @SuppressWarnings("unchecked")
    public <T extends TouchComponent> T findComponent(Class<? extends TouchComponent> componentClass) {
        for (TouchComponent component : components) {
            if (component.getClass() == componentClass) {
                return (T) component;
            }
        }
        return null;
    }

    public void addComponent(TouchComponent component) {
        Class<? extends TouchComponent>[] dependencies = component.getDependencies();
        if (dependencies != null) {
            for (Class<? extends TouchComponent> dependency : dependencies) {
                if (findComponent(dependency) == null) {
                    try {
                        addComponent(dependency.newInstance());
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                }
            }
        }
        components.add(0, component);
    }
}
