package com.yy.mobile.ui.lianmai.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.garvato.core.ICoreManagerBase;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** R15: the host's multi-mic command opens the multi-mic room on its channel: the multi-mic container with the room's video. */
@RunWith(RobolectricTestRunner.class)
public class MultiMicRoomTest {

    private Activity host;
    private ActivityController<LiveTemplateActivity> room;

    @Before
    public void startPlugin() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(1001, 1001, "guest", ThirdType.None);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
    }

    @After
    public void settle() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void multiMicCommandOpensTheMultiMicRoom() {
        Intent command = new Intent("START_ACTION_MULTI_MIC").putExtra("KEY", "toMobileLiveMultiMicActivity")
                .putExtra("channel_sid", 61L).putExtra("channel_ssid", 61L);
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        shadowOf(Looper.getMainLooper()).idle();
        room = Robolectric.buildActivity(LiveTemplateActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(61L, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
        Template multiMic = TemplateManager.getInstance().getTemplate(6);
        assertTrue(multiMic.getRoot().getFragment() instanceof MobileLiveMultiMicContainer);
        assertTrue(multiMic.getRoot().getFragment().isAdded());
        MobileLiveMultiMicWatchVideoComponent video = multiMic.getComponent(MobileLiveMultiMicWatchVideoComponent.class);
        assertNotNull(video);
        assertTrue(video.isAdded());
    }
}
