package com.yy.mobile.ui.firstrecharge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.gift.GiftComponentTest;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First recharge: the offer's state is asked for, and the server's answer reaches the banner and gift icon; in a room
 * the gift panel's banner opens the offer.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRechargeCoreTest {

    public static class Banner {
        FirstRechargeInfo info;

        @CoreEvent(coreClientClass = IFirstRechargeClient.class)
        public void onFirstRechargeInfo(FirstRechargeInfo info) {
            this.info = info;
        }
    }

    /** The answer as the server sends it: service 20, uri 4001, a result and a string map. */
    private static class InfoAnswer implements IEntProtocol {
        private final int result;
        private final Map<String, String> data;

        InfoAnswer(int result, Map<String, String> data) {
            this.result = result;
            this.data = data;
        }

        @Override
        public Uint32 getServiceId() {
            return new Uint32(20);
        }

        @Override
        public Uint32 getCommandId() {
            return new Uint32(4001);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeUint32(new Uint32(result));
            ProtoMapWriter.writeMap(w, data);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }

    private final Banner banner = new Banner();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.addClient(banner);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(banner);
    }

    private static Map<String, String> firstPayOffer() {
        Map<String, String> data = new HashMap<>();
        data.put("regDays", "-1");
        data.put("payTimes", "0");
        data.put("isFirstPay", "true");
        return data;
    }

    @Test
    public void offerStateReachesTheBanner() {
        ICoreManagerBase.getCore(FirstRechargeApi.class).queryFirstRechargeInfo();
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        assertTrue(sent.get(sent.size() - 1).protocol instanceof FirstRechargeProtocols.FirstRechargeInfoReq);

        EntCore.getInstance().receive(new InfoAnswer(0, firstPayOffer()));

        assertEquals(-1, banner.info.regDate);
        assertEquals(0, banner.info.payTimes);
        assertTrue(banner.info.isFirstPay);
        assertTrue(((FirstRechargeInfoExt) banner.info).isShowCrossPKFlash);
    }

    /**
     * In a room opened by link the offer is asked for at the join; with the server's answer the gift panel shows the
     * first-recharge banner, and a tap on it opens the offer's page for the user's registration day.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void giftPanelBannerOpensTheOffer() {
        TestHost host = new TestHost(5001);
        try {
            Activity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                    new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
            assertTrue(RoomLayoutsTest.sentSince(0, FirstRechargeProtocols.FirstRechargeInfoReq.class));
            assertTrue(RoomLayoutsTest.tap(GiftComponentTest.giftIcon(room.getWindow().getDecorView())));
            Map<String, String> offer = firstPayOffer();
            offer.put("regDays", "1");
            EntCore.getInstance().receive(new InfoAnswer(0, offer));
            TestHost.idle(500);
            // The banner lies beside the noble strip, not on it.
            assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.not_noble)));
            assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.firstrecharge_banner_layout)));
            ViewGroup popup = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            WebView page = ((PullToRefreshBase<WebView>) popup.getChildAt(0)).getRefreshableView();
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("regday=1"));
        } finally {
            host.close();
        }
    }

    /** The answer is kept for the logged-in user: asked for later, the offer's state is still there. */
    @Test
    public void answerIsKeptForTheUser() {
        LoginUtil.login(42, 42, "fan", null);
        try {
            FirstRechargeApi offer = ICoreManagerBase.getCore(FirstRechargeApi.class);
            offer.queryFirstRechargeInfo();
            EntCore.getInstance().receive(new InfoAnswer(0, firstPayOffer()));

            assertTrue(offer.getFirstRechargeInfo().isFirstPay);
        } finally {
            LoginUtil.logout();
        }
    }

    /** A failed answer shows nothing. */
    @Test
    public void failedAnswerIsNotShown() {
        EntCore.getInstance().receive(new InfoAnswer(1, firstPayOffer()));

        assertNull(banner.info);
    }
}
