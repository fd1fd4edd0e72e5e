package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.media.LiveConfig;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** R11 anchor broadcast: the host's "start live" command opens the anchor's room, with the preview in connector mode. */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveChannelActivityTest {

    private Activity host;

    @Before
    public void startPlugin() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(1001, 1001, "anchor", ThirdType.None);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MobileLiveChannelActivity openAnchorRoom() {
        Intent command = new Intent("MAIN_ACTIVITY_ON_NEW_INTENT").putExtra("KEY", "toMain")
                .putExtra("EXTRA_START_FROM_ANCHOR_PER", 111);
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileLiveChannelActivity.class.getName(), opened.getComponent().getClassName());

        MobileLiveChannelActivity room = Robolectric.buildActivity(MobileLiveChannelActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(room.template.getRoot() instanceof MobileLiveHostComponentRoot);
        return room;
    }

    @Test
    public void anchorCommandOpensTheAnchorRoom() {
        MobileLiveChannelActivity room = openAnchorRoom();
        MobileLiveAnchorBasicFunctionComponent bottomBar = room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class);
        assertNotNull(bottomBar);
        assertTrue(bottomBar.isAdded());
    }

    /** With the connector live type the room holds the preview instead of the live room's pieces. */
    @Test
    public void connectorModeRoomShowsThePreview() {
        LiveConfig config = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
        LiveConfig.Type type = config.type;
        config.type = LiveConfig.Type.YYCONNECTOR;
        LocationCache location = new LocationCache();
        location.province = "P";
        location.city = "C";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(location);
        try {
            MobileLiveChannelActivity room = openAnchorRoom();
            assertNotNull(room.template.getComponent(MobileLivePreview.class));
            assertNull(room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class));
        } finally {
            config.type = type;
            CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(null);
        }
    }
}
