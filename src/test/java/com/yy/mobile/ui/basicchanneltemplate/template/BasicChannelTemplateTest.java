package com.yy.mobile.ui.basicchanneltemplate.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.duowan.mobile.entlive.domain.BusinessModel;
import com.garvato.core.treasurehunt.TreasureHuntCoreImpl;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentFactory;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRegistry;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The channel room's template 3 places its room kind's components, layer after layer, each into its container
 * of the room layout (the general kind when no room config is set).
 */
@RunWith(RobolectricTestRunner.class)
public class BasicChannelTemplateTest {

    public static class Lower extends Component {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("lower");
            return view;
        }
    }

    public static class Upper extends Lower {
    }

    static class Provider extends ComponentProviderBase {
        private final Class<? extends Component> component;

        Provider(Class<? extends Component> component, int layer, int containerId) {
            super(0);
            this.component = component;
            componentRequests = new HashMap<>();
            componentRequests.put(GeneralTemplate.class, new ComponentRequest(layer, containerId));
        }

        @Override
        public IComponent createComponent(Bundle params) {
            try {
                return component.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class Registry extends ComponentRegistry {
        @Override
        protected void initComponents() {
            nameToBusinessClass.put("general", GeneralTemplate.class);
            List<Class<? extends IComponent>> general = new ArrayList<>();
            general.add(Lower.class);
            general.add(Upper.class);
            businessToComponentClasses.put(GeneralTemplate.class, general);
            componentToWrapper.put(Lower.class, new Provider(Lower.class, 100, R.id.basic_live_online_audience_component));
            componentToWrapper.put(Upper.class, new Provider(Upper.class, 200, R.id.basic_live_host_mic_component));
        }
    }

    private ActivityController<FragmentActivity> controller;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        CoreApiManager.getInstance().putApi(ARTreasureHuntApi.class, new TreasureHuntCoreImpl());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        ComponentFactory.release(controller.get());
        controller.destroy();
    }

    @Test
    public void componentsFillTheirContainersLayerByLayer() {
        FragmentActivity activity = controller.get();
        ComponentFactory.init(activity, new Registry());
        FrameLayout screen = new FrameLayout(activity);
        screen.setId(R.id.channel_template);
        activity.setContentView(screen);

        Template template = new Template(3L, BasicChannelTemplate.class);
        template.attach(activity);
        template.attachTo(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup lowerSlot = activity.findViewById(R.id.basic_live_online_audience_component);
        ViewGroup upperSlot = activity.findViewById(R.id.basic_live_host_mic_component);
        assertEquals(1, lowerSlot.getChildCount());
        assertEquals(1, upperSlot.getChildCount());
        Upper upper = template.getComponent(Upper.class);
        assertTrue(upper.isAdded());
        assertEquals(template, upper.getTemplate());
    }
}
