package com.duowan.mobile.entlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garvato.core.ICoreManagerBase;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayActivity;
import com.yy.mobile.ui.utils.rest.base.INavRestCore;
import com.yy.mobile.ui.ylink.ChannelPrepareActivity;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** S9: the plug-in's REST routes, added at the start, open their screens from a link. */
@RunWith(RobolectricTestRunner.class)
public class RestRoutesTest {

    private Activity host;

    @Before
    public void start() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent navigate(String link) {
        assertTrue(link, ((INavRestCore) ICoreManagerBase.getCore(INavRestCore.class)).navigate(host, Uri.parse(link), null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheRoomThePreparePageAndTheReplay() {
        Intent room = navigate("yymobile://Channel/Live?sid=1001&ssid=1002&tpl=16777217");
        assertEquals(LiveTemplateActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1001L, room.getLongExtra("channel_sid", 0));
        assertEquals(1002L, room.getLongExtra("channel_ssid", 0));

        Intent prepare = navigate("yymobile://MobileLive/Uid/5");
        assertEquals(ChannelPrepareActivity.class.getName(), prepare.getComponent().getClassName());
        assertEquals(5L, prepare.getLongExtra("argument_uid", 0));

        Intent replay = navigate("yymobile://MobileLive/Replay/r1/http%3A%2F%2Fhost%2Fr1/5");
        assertEquals(MobileLiveReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("r1", replay.getStringExtra("data_replay_id"));
        assertEquals("http://host/r1", replay.getStringExtra("data_replay_url"));
    }
}
