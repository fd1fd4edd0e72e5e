package com.yy.live.livetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.yy.live.module.commontip.CommonTipModule;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.entmoduleconfig.IModuleConfigCore;
import com.yy.mobile.ui.entmoduleconfig.ModuleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The entertainment room's LiveComponent builds the enabled live modules by name into its containers. */
@RunWith(RobolectricTestRunner.class)
public class LiveComponentTest {
    private ActivityController<FragmentActivity> controller;
    private LiveComponent component;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        IModuleConfigCore modules = ICoreManagerBase.getCore(IModuleConfigCore.class);
        modules.getModules().clear();
        modules.addModule(new ModuleInfo("commontip.CommonTipModule", "com.yy.live.module.commontip.CommonTipModule", true));
        modules.addModule(new ModuleInfo("vote.VoteModule", "com.yy.live.module.vote.VoteModule", false));
        modules.addModule(new ModuleInfo("missing.Module", "com.yy.live.module.missing.Module", true));
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        component = new LiveComponent();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), component).commitNow();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void enabledModulesAreBuiltIntoTheRoom() {
        assertTrue(component.findChildModule("commontip.CommonTipModule") instanceof CommonTipModule);
        assertNull(component.findChildModule("vote.VoteModule"));
        assertNull(component.findChildModule("missing.Module"));
        ViewGroup topSlot = (ViewGroup) ((ViewGroup) component.getView()).getChildAt(0);
        assertEquals(1, topSlot.getChildCount());
    }

    @Test
    public void leavingTheRoomDropsItsModules() {
        controller.get().getSupportFragmentManager().beginTransaction().remove(component).commitNow();
        assertNull(component.findChildModule("commontip.CommonTipModule"));
    }
}
