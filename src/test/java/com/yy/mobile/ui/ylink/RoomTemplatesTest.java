package com.yy.mobile.ui.ylink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.live.template.ILiveTemplateCore;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.crane.CranePlaceHolderComponent;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.ui.basefunction.BasicLivePushComponent;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicgunview.BaseChannelDanMuComponent;
import com.yy.mobile.ui.likelamp.LikeLampComponent;
import com.yy.mobile.ui.mic.MicFreedomComponent;
import com.yy.mobile.ui.programinfo.ProgramInfoVoiceRoomFragment;
import com.yy.mobilelive.ui.template.MobileLiveComponent;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.onepiece.OnePieceSlideFounctionsComponent;
import com.yy.live.module.miclist.LiveMicOrderComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each kind of room opens LiveTemplateActivity with the components of its template, the kind
 * coming from the plug-in configuration the server gives per channel.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTemplatesTest {

    private static final String[] KINDS = {"general", "entertainment", "mobilelive", "social", "pk", "onepiece",
            "voiceroom", "crane", "treasurehunt"};

    private static NanoHTTPD server;

    private Activity host;

    private ActivityController<LiveTemplateActivity> room;

    @BeforeClass
    public static void startServer() throws IOException {
        final StringBuilder channels = new StringBuilder();
        for (int i = 0; i < KINDS.length; i++) {
            channels.append(i == 0 ? "" : ",").append("{\"sid\":").append(i + 1).append(",\"ssid\":").append(i + 1)
                    .append(",\"plugin\":\"").append(KINDS[i]).append("\"}");
        }
        // The plug-in's data server is the address of its setting (see EnvUriSetting).
        URI plugins = URI.create(UrlSettings.PLUGINS_URL);
        server = new NanoHTTPD(plugins.getHost(), plugins.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse("{\"code\":0,\"data\":{\"channelPlugins\":[" + channels + "]}}");
            }
        };
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The next plug-in loaded in this process starts from the built-in config again.
        PluginConfigManager.instance = null;
    }

    @Before
    public void startPlugin() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        // The host's social and one-piece plug-ins and its pk template are there.
        PluginManager.INSTANCE.setPluginActive("5", true);
        PluginManager.INSTANCE.setPluginActive("14", true);
        ((ILiveTemplateCore) PluginManager.INSTANCE.query(ILiveTemplateCore.class)).setTemplate(196610);
        // A test before this one in the same process may have fetched another config already: the plug-in fetches
        // its config again once it is an hour old, so hours pass until it has this server's.
        for (int i = 0; i < 500 && PluginConfigManager.getInstance().getPlugin("none", KINDS.length, KINDS.length) == null; i++) {
            if (i % 10 == 9) {
                SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + Duration.ofMinutes(61).toMillis());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @After
    public void leaveRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    /**
     * Opens the channel of the room kind by a link and returns the components of the room.
     */
    private List<IComponent> openRoom(String kind) {
        long sid = Arrays.asList(KINDS).indexOf(kind) + 1;
        Intent link = new Intent("MAIN_ACTIVITY_ON_NEW_INTENT");
        link.putExtra("KEY", "open");
        link.setData(Uri.parse("yymobile://channel?sid=" + sid + "&ssid=" + sid));
        PluginEntryPoint.INSTANCE.mainEntry(link, host, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(host).getNextStartedActivity();
        room = Robolectric.buildActivity(LiveTemplateActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return TemplateManager.getInstance().getTemplate(3).getComponents();
    }

    private static <T> T find(List<IComponent> components, Class<T> clazz) {
        for (IComponent component : components) {
            if (clazz.isInstance(component)) {
                return clazz.cast(component);
            }
        }
        return null;
    }

    private static void assertAttached(List<IComponent> components, Class<? extends Fragment> clazz) {
        Fragment component = find(components, clazz);
        assertNotNull(clazz.getSimpleName(), component);
        assertTrue(clazz.getSimpleName(), component.isAdded());
    }

    @Test
    public void generalRoom() {
        List<IComponent> room = openRoom("general");
        assertEquals(1L, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
        assertAttached(room, BaseChannelDanMuComponent.class);
        assertNotNull(find(room, MicFreedomComponent.class));
        assertFalse(find(room, LiveComponent.class) != null);
    }

    @Test
    public void leavingTheRoomLeavesTheChannel() {
        openRoom("general");
        assertEquals(ChannelState.In_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
        room.pause().stop().destroy();
        room = null;
        assertEquals(ChannelState.No_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
    }

    /** A room opened over another: back leaves it, and back again leaves the first. */
    @Test
    public void leavingASecondRoomThenTheFirst() {
        openRoom("general");
        ActivityController<LiveTemplateActivity> first = room.pause().stop();
        openRoom("entertainment");
        room.pause();
        first.restart().resume();
        room.stop().destroy();
        room = null;
        first.pause().stop().destroy();
        assertTrue(first.get().isDestroyed());
    }

    /** An AR component the host offers through ARTreasureHuntApi. */
    public static class HostArComponent extends Component {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    @Test
    public void hostComponentJoinsTheRoom() {
        ARTreasureHuntApi ar = CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class);
        ar.addComponents(Collections.<Integer, Class<? extends IComponent>>singletonMap(2, HostArComponent.class));
        try {
            HostArComponent component = find(openRoom("entertainment"), HostArComponent.class);
            assertNotNull(component);
            assertTrue(component.isAdded());
            assertEquals(R.id.basic_ar_component, component.getId());
        } finally {
            ar.getComponents().remove(2);
        }
    }

    @Test
    public void entertainmentRoom() {
        assertAttached(openRoom("entertainment"), LiveComponent.class);
    }

    @Test
    public void mobileLiveRoom() {
        assertAttached(openRoom("mobilelive"), MobileLiveComponent.class);
    }

    @Test
    public void socialRoom() {
        List<IComponent> room = openRoom("social");
        assertNotNull(find(room, LiveMicOrderComponent.class));
        TestHost.shown(this.room.get().findViewById(R.id.loading_text));
        assertFalse(find(room, MicFreedomComponent.class) != null);
    }

    @Test
    public void pkRoom() {
        List<IComponent> room = openRoom("pk");
        assertNotNull(find(room, BasicLivePushComponent.class));
        assertFalse(find(room, MicFreedomComponent.class) != null);
    }

    @Test
    public void onePieceRoom() {
        assertAttached(openRoom("onepiece"), OnePieceSlideFounctionsComponent.class);
    }

    @Test
    public void voiceRoom() {
        assertAttached(openRoom("voiceroom"), ProgramInfoVoiceRoomFragment.class);
    }

    @Test
    public void craneRoom() {
        assertAttached(openRoom("crane"), CranePlaceHolderComponent.class);
        TestHost.shown(room.get().findViewById(R.id.layout_video_view));
    }

    @Test
    public void treasureHuntRoom() {
        List<IComponent> room = openRoom("treasurehunt");
        assertAttached(room, LikeLampComponent.class);
        assertAttached(room, LiveComponent.class);
    }
}
