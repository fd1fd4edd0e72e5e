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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** R11 anchor broadcast: the host's "start live" command opens the anchor's room at its preview; a live room shows the live pieces. */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveChannelActivityTest {

    private Activity host;
    private ActivityController<MobileLiveChannelActivity> room;

    @Before
    public void startPlugin() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(1001, 1001, "anchor", ThirdType.None);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LocationCache location = new LocationCache();
        location.province = "P";
        location.city = "C";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(location);
    }

    @After
    public void settle() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(null);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MobileLiveChannelActivity openAnchorRoom(Intent command) {
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileLiveChannelActivity.class.getName(), opened.getComponent().getClassName());

        room = Robolectric.buildActivity(MobileLiveChannelActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(room.get().template.getRoot() instanceof MobileLiveHostComponentRoot);
        return room.get();
    }

    @Test
    public void anchorCommandOpensTheAnchorRoomAtItsPreview() {
        MobileLiveChannelActivity room = openAnchorRoom(new Intent("MAIN_ACTIVITY_ON_NEW_INTENT").putExtra("KEY", "toMain")
                .putExtra("EXTRA_START_FROM_ANCHOR_PER", 111));
        assertNotNull(room.template.getComponent(MobileLivePreview.class));
        assertNull(room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class));
    }

    /** Out of preview the room holds the live room's pieces instead of the preview. */
    @Test
    public void liveRoomCommandShowsTheLiveRoom() {
        MobileLiveChannelActivity room = openAnchorRoom(new Intent("START_ACTION_LIVE_ROOM").putExtra("KEY", "toMobileLiveWithCidAndCtype")
                .putExtra("cid", 100L).putExtra("sid", 100L));
        MobileLiveAnchorBasicFunctionComponent bottomBar = room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class);
        assertNotNull(bottomBar);
        assertTrue(bottomBar.isAdded());
        assertNull(room.template.getComponent(MobileLivePreview.class));
    }
}
