package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** R11 anchor broadcast: the host's "start live" command opens the anchor's room with its components. */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveChannelActivityTest {

    @Test
    public void anchorCommandOpensTheAnchorRoom() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(1001, 1001, "anchor", ThirdType.None);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);

        Intent command = new Intent("MAIN_ACTIVITY_ON_NEW_INTENT").putExtra("KEY", "toMain")
                .putExtra("EXTRA_START_FROM_ANCHOR_PER", 111);
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileLiveChannelActivity.class.getName(), opened.getComponent().getClassName());

        MobileLiveChannelActivity room = Robolectric.buildActivity(MobileLiveChannelActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(room.template.getRoot() instanceof MobileLiveHostComponentRoot);
        MobileLiveAnchorBasicFunctionComponent bottomBar = room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class);
        assertNotNull(bottomBar);
        assertTrue(bottomBar.isAdded());
    }
}
