package com.yy.mobile.ui.commontip.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tip bar: the server's common popup reaches the tip bar's clients once the plug-in's cores are loaded; in a room the
 * tapped bar opens the tip's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTipCoreTest {

    public static class TipBar {
        CommonTipInfo shown;

        @CoreEvent(coreClientClass = ICommonTipClient.class)
        public void onCommonTipBroadcast(CommonTipInfo info) {
            shown = info;
        }
    }

    /** The popup as the server sends it: service 4000, command 300, one string map. */
    private static class Popup implements IEntProtocol {
        private final Map<String, String> extendInfo;

        Popup(Map<String, String> extendInfo) {
            this.extendInfo = extendInfo;
        }

        @Override
        public Uint32 getServiceId() {
            return new Uint32(4000);
        }

        @Override
        public Uint32 getCommandId() {
            return new Uint32(300);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            ProtoMapWriter.writeStringMap(w, extendInfo);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }

    private final TipBar tipBar = new TipBar();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.addClient(tipBar);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(tipBar);
    }

    private static Map<String, String> tip(String text, String url, String fullScreen) {
        Map<String, String> map = new HashMap<>();
        map.put("tipText", text);
        if (url != null) {
            map.put("webUrl", url);
        }
        map.put("fullScreen", fullScreen);
        return map;
    }

    @Test
    public void serverTipReachesTheTipBar() {
        EntCore.getInstance().receive(new Popup(tip("New rules tonight", "http://page.example/rules", "1")));

        assertEquals("New rules tonight", tipBar.shown.text);
        assertEquals("http://page.example/rules", tipBar.shown.url);
        assertTrue(tipBar.shown.fullScreen);
        assertTrue(tipBar.shown.hasLink);
        assertSame(tipBar.shown, ICoreManagerBase.getCore(ICommonTipCore.class).getCurrentInfo());
    }

    /** In a room opened by link the server's tip shows in the tip bar, and a tap on the bar opens the tip's page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tappedTipBarOpensThePage() {
        TestHost host = new TestHost(5001);
        try {
            Activity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                    new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
            EntCore.getInstance().receive(new Popup(tip("New rules tonight", "http://page.example/rules", "0")));
            TestHost.idle(500);
            ArrayList<View> bar = new ArrayList<>();
            room.getWindow().getDecorView().findViewsWithText(bar, "New rules tonight", View.FIND_VIEWS_WITH_TEXT);
            assertTrue(RoomLayoutsTest.tap(bar.get(0)));
            ViewGroup popup = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            WebView page = ((PullToRefreshBase<WebView>) popup.getChildAt(0)).getRefreshableView();
            assertEquals("http://page.example/rules", shadowOf(page).getLastLoadedUrl());
        } finally {
            host.close();
        }
    }

    /** A later tip without a page replaces the earlier one: the bar no longer opens the old page. */
    @Test
    public void laterTipWithoutPageDropsTheOldLink() {
        EntCore.getInstance().receive(new Popup(tip("first", "http://page.example/a", "0")));
        EntCore.getInstance().receive(new Popup(tip("second", null, "0")));

        assertEquals("second", ICoreManagerBase.getCore(ICommonTipCore.class).getCurrentInfo().text);
        assertNull(ICoreManagerBase.getCore(ICommonTipCore.class).getCurrentInfo().url);
        assertEquals(false, tipBar.shown.hasLink);
    }
}
