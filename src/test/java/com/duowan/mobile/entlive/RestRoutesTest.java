package com.duowan.mobile.entlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.LocationCache;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayActivity;
import com.yy.mobile.ui.utils.rest.base.INavRestCore;
import com.yy.mobile.ui.ylink.ChannelPrepareActivity;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The plug-in's REST routes, added at the start, open their screens from a link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestRoutesTest {

    private TestHost host;

    @Before
    public void start() {
        host = new TestHost(5);
    }

    @After
    public void close() {
        host.close();
    }

    private Intent navigate(String link) {
        assertTrue(link, ((INavRestCore) ICoreManagerBase.getCore(INavRestCore.class)).navigate(host.host, Uri.parse(link), null));
        TestHost.idle(500);
        Intent started = shadowOf(host.host).getNextStartedActivity();
        return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    /** A channel link without its sub-channel id opens nothing, and the host goes on. */
    @Test
    public void channelLinkWithoutSubChannelOpensNothing() {
        assertEquals(null, navigate("yymobile://Channel/Live?sid=1001"));
    }

    /**
     * The preview link goes through the host's navigation to the plug-in's command, which opens the anchor's preview;
     * its quit button closes it.
     */
    @Test
    public void previewLinkOpensTheAnchorsPreview() {
        LocationCache here = new LocationCache();
        here.city = "Guangzhou";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(here);
        Intent preview = navigate("yymobile://MobileLive/PreViewPage");
        assertEquals(MobileLiveChannelActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("is_preview_mode", false));
        assertEquals(5L, preview.getLongExtra("anchor_id", 0));
        Activity page = host.open(preview);
        assertFalse(page.isFinishing());
        TestHost.png(page, "preview_route");
        TestHost.shown(page.findViewById(R.id.quit_btn)).performClick();
        assertTrue(page.isFinishing());
    }
}
