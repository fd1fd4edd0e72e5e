package com.duowan.mobile.entlive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentFactory;
import com.yy.mobile.ui.ylink.react.generate.ComponentWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * With the registry the room screen starts ComponentFactory with, each room kind's name gives its component
 * list, and each component is built with a container of that room.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateComponentRegistryTest {

    @Test
    public void everyRoomKindPlacesEachOfItsComponents() {
        ComponentFactory.init(RuntimeEnvironment.getApplication(), new TemplateComponentRegistry());
        for (String room : new String[]{"general", "entertainment", "mobilelive", "social", "pk", "onepiece",
                "voiceroom", "crane", "treasurehunt"}) {
            Class<? extends BusinessModel> model = ComponentFactory.getConfigClass(room);
            List<Class<? extends IComponent>> components = ComponentFactory.getComponentClasses(model);
            assertFalse(room, components.isEmpty());
            for (Class<? extends IComponent> component : components) {
                ComponentWrapper<? extends IComponent> wrapper = ComponentFactory.getWrapper(component);
                assertNotEquals(room + ": " + component.getSimpleName(), -1, wrapper.getResId(model));
                assertTrue(component.isInstance(wrapper.createComponent(wrapper.getArguments(model))));
            }
        }
    }
}
