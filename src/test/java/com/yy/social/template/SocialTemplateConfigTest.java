package com.yy.social.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The social room puts a loading page in the video's place, whose logo goes after five seconds. */
@RunWith(RobolectricTestRunner.class)
public class SocialTemplateConfigTest {
    private ActivityController<FragmentActivity> controller;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void videoSlotShowsLoadingUntilTimeout() {
        SocialTemplateConfig config = new SocialTemplateConfig();
        assertTrue(config.isLoadingTemplate());
        IComponent video = config.getComponentMap().get("basic_live_video_component");
        FragmentActivity activity = controller.get();
        FrameLayout slot = new FrameLayout(activity);
        slot.setId(View.generateViewId());
        activity.setContentView(slot);
        Fragment fragment = video.getFragment();
        activity.getSupportFragmentManager().beginTransaction().add(slot.getId(), fragment).commitNow();

        View logo = activity.findViewById(R.id.yylogo_loading);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_loadingbg).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, logo.getVisibility());
    }
}
