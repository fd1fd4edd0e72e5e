package com.yy.mobile.ui.tempbroadcast.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.revenue.IChannelRevenueClient;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.utils.js.bridge.JsBridge;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

/** A server-wide banner (common broadcast) reaches the room's banner while in a channel, and only then. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastCoreTest {

    public static class Banner {
        String url;
        String json;

        @CoreEvent(coreClientClass = IChannelRevenueClient.class)
        public void onQuanfuBroadcast(String url, String json) {
            this.url = url;
            this.json = json;
        }
    }

    private final Banner banner = new Banner();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        shadowOf(Looper.getMainLooper()).idle();
        ICoreManagerBase.addClient(banner);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(banner);
        LoginUtil.logout();
    }

    /** The common broadcast as the server sends it: url, JSON, then a string map. */
    private static IEntProtocol common(final String url, final String json) {
        return new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return BroadcastProtocols.BroadcastServiceType.SERVICE_ID;
            }

            @Override
            public Uint32 getCommandId() {
                return BroadcastProtocols.CommonBroadcastCommand.COMMAND_TYPE;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeString(url);
                w.writeString(json);
                ProtoMapWriter.writeStringMap(w, new HashMap<String, String>());
                packet.setData(w.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    @Test
    public void bannerShowsOnlyInChannel() {
        EntCore.getInstance().receive(common("https://act.example/out", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner.url);

        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        EntCore.getInstance().receive(common("https://act.example/banner", "{\"time\":5}"));
        shadowOf(Looper.getMainLooper()).idle();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();

        assertEquals("https://act.example/banner", banner.url);
        assertEquals("{\"time\":5}", banner.json);
    }

    /** In an entertainment room the banner's page loads hidden and shows across the room's top once it asks to. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerPageShowsInTheRoomWhenItAsks() throws InterruptedException {
        TestHost host = new TestHost(42);
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        EntCore.getInstance().receive(common("https://act.example/banner", "{\"time\":5}"));
        TestHost.idle(500);
        View banner = room.findViewById(R.id.topWebviewFragment_container);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        Fragment page = RoomLayoutsTest.find(room.getSupportFragmentManager(), LiveComponent.class)
                .getChildFragmentManager().findFragmentByTag("top_webview");
        // The page's script asks, through the host's JS bridge, to be shown.
        final WebView web = ((IWebViewFragmentInterface) page).getWebView();
        Thread bridge = new Thread(() -> ((JsBridge) shadowOf(web).getJavascriptInterface(JsBridge.NAME))
                .invoke("jscall", "ys_showTopWebView", null, null));
        bridge.start();
        bridge.join();
        TestHost.idle(500);
        TestHost.png(room, "banner");
        assertTrue(RoomLayoutsTest.tap(page.getView()));
        host.close();
    }

    /** A banner page that closed itself loads again for the next banner of the same page, so it can show again. */
    @Test
    public void closedBannerPageLoadsAgainForTheNextBanner() throws InterruptedException {
        TestHost host = new TestHost(42);
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        EntCore.getInstance().receive(common("https://act.example/banner", "{\"time\":5}"));
        TestHost.idle(500);
        final WebView web = ((IWebViewFragmentInterface) RoomLayoutsTest.find(room.getSupportFragmentManager(),
                LiveComponent.class).getChildFragmentManager().findFragmentByTag("top_webview")).getWebView();
        for (final String call : new String[] {"ys_showTopWebView", "ys_closeTopWebView"}) {
            Thread bridge = new Thread(() -> ((JsBridge) shadowOf(web).getJavascriptInterface(JsBridge.NAME))
                    .invoke("jscall", call, null, null));
            bridge.start();
            bridge.join();
            TestHost.idle(100);
        }

        EntCore.getInstance().receive(common("https://act.example/banner", "{\"time\":6}"));
        TestHost.idle(500);
        assertEquals("https://act.example/banner", shadowOf(web).getLastLoadedUrl());
        host.close();
    }
}
