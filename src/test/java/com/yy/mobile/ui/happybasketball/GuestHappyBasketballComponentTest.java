package com.yy.mobile.ui.happybasketball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.basketball.BasketballApi;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;

import fi.iki.elonen.NanoHTTPD;

/**
 * Happy basketball: in an entertainment room the audience holds the game's court, and each action the
 * host's render plug-in runs throws a ball on it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestHappyBasketballComponentTest {

    private NanoHTTPD server;
    private ActivityController<LiveTemplateActivity> room;

    @Before
    public void startPlugin() throws Exception {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(2525, 2525, "fan", null);
        // The plug-in's data server: channel 25 is an entertainment room; it has no other data.
        URI plugins = URI.create(UrlSettings.PLUGINS_URL);
        server = new NanoHTTPD(plugins.getHost(), plugins.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return session.getUri().startsWith(plugins.getPath())
                        ? newFixedLengthResponse("{\"code\":0,\"data\":{\"channelPlugins\":[{\"sid\":25,\"ssid\":25,\"plugin\":\"entertainment\"}]}}")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        server.start();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        // A newly loaded plug-in, which fetches its config.
        PluginConfigManager.instance = null;
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        for (int i = 0; i < 50 && PluginConfigManager.getInstance().getPlugin("none", 25, 25) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @After
    public void leaveRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        server.stop();
        // The next plug-in loaded in this process starts from the built-in config again.
        PluginConfigManager.instance = null;
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renderActionThrowsABallOnTheCourt() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PluginEntryPoint.INSTANCE.mainEntry(new Intent("MAIN_ACTIVITY_ON_NEW_INTENT").putExtra("KEY", "open")
                .setData(Uri.parse("yymobile://channel?sid=25&ssid=25")), host, null);
        shadowOf(Looper.getMainLooper()).idle();
        room = Robolectric.buildActivity(LiveTemplateActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GuestHappyBasketballComponent game = null;
        for (IComponent component : TemplateManager.getInstance().getTemplate(3).getComponents()) {
            if (component instanceof GuestHappyBasketballComponent) {
                game = (GuestHappyBasketballComponent) component;
            }
        }
        assertNotNull(game);
        assertTrue(game.isAdded());
        ViewGroup court = TestHost.shown((ViewGroup) game.getView().findViewById(R.id.basketball_container));
        assertEquals(0, court.getChildCount());

        assertEquals(0, CoreApiManager.getInstance().getApi(BasketballApi.class).runBasketballAction(1));
        assertEquals(1, court.getChildCount());
        // The ball shows on the court as it starts to rise (Robolectric would end its animation in the next frame, so
        // the room is laid out at once).
        View screen = room.get().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        TestHost.shown(court.getChildAt(0));
    }
}
