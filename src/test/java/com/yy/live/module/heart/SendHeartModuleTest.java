package com.yy.live.module.heart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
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

/** F11: the room's modules put the heart entry in the slide menu; a logged-in tap opens the send-heart panel. */
@RunWith(RobolectricTestRunner.class)
public class SendHeartModuleTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(42, 42, "fan", null);
        IModuleConfigCore config = ICoreManagerBase.getCore(IModuleConfigCore.class);
        config.getModules().clear();
        config.addModule(new ModuleInfo("sendModule", SendHeartModule.class.getName(), true));
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), new LiveComponent()).commitNow();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LoginUtil.logout();
    }

    @Test
    public void heartEntryOpensSendHeartPanel() {
        ActionInfo entry = null;
        for (ActionInfo action : ICoreManagerBase.getCore(IBasicFunctionCore.class).getActionInfos()) {
            if ("sendModule".equals(action.actionTag)) {
                entry = action;
            }
        }
        assertNotNull(entry);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sendHeartFragment"));

        entry.callBack.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sendHeartFragment"));
    }
}
