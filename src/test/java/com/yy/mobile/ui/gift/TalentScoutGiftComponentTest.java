package com.yy.mobile.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.UrlSettings;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigType;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.garvato.core.talentscout.TalentScoutProtocol;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * Talent scout: once the server says the user scouts a talent, the room's gift button opens the scout's gift
 * panel, and a gift for the talent goes out to the talent's channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalentScoutGiftComponentTest {
    private final TestHost host = new TestHost(2424);
    private NanoHTTPD dataServer;

    /** The data server: the gift list as the gift config answer names it. */
    @Before
    public void serveGifts() throws IOException {
        StringBuilder xml = new StringBuilder("<configData><paid>");
        xml.append("<item PAID_PROPS_TYPE=\"20\" PAID_PROPS_NAME=\"rose\" DWB_PROPS_PRICE=\"1000\" PAID_PROPS_GRADE=\"1\"/>");
        // The plug-in takes a list of 1000 bytes or fewer for a broken download.
        xml.append("<!-- ").append(String.join("", Collections.nCopies(1000, " "))).append(" --></paid></configData>");
        URI data = URI.create(UrlSettings.DATA_BASE_URL);
        dataServer = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return "/gift/config.xml".equals(session.getUri()) ? newFixedLengthResponse(xml.toString())
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        dataServer.start();
    }

    @After
    public void close() {
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(5, 100, false);
        host.close();
        dataServer.stop();
    }

    /** The server's talent-scout state: the scout 2424 in 100/200 backs the talent 77 of 3001/3002 for 90 s more. */
    private static IEntProtocol scouting() {
        return new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return TalentScoutProtocol.TalentScoutNotify.SERVICE_ID;
            }

            @Override
            public Uint32 getCommandId() {
                return TalentScoutProtocol.TalentScoutNotify.COMMAND_ID;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(1));
                writer.writeUint32(new Uint32(2424));
                writer.writeString("scout");
                writer.writeUint32(new Uint32(100));
                writer.writeUint32(new Uint32(200));
                writer.writeString("");
                writer.writeUint32(new Uint32(77));
                writer.writeString("talent");
                writer.writeUint32(new Uint32(3001));
                writer.writeUint32(new Uint32(3002));
                writer.writeString("");
                writer.writeUint64(new Uint64(500));
                writer.writeUint32(new Uint32(90));
                writer.writeString("");
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    /** The last request of the type sent. */
    private static EntCore.SentRequest lastSent(Class<?> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i).protocol)) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    @Test
    public void scoutSendsTheTalentAGiftToTheTalentsChannel() throws InterruptedException {
        FragmentActivity room = pickTalent();
        assertTrue(room.findViewById(R.id.fl_send_gift).isShown());
        room.findViewById(R.id.fl_send_gift).performClick();
        TestHost.idle(300);

        GiftProtocol.PSendGiftReq gift = (GiftProtocol.PSendGiftReq) lastSent(GiftProtocol.PSendGiftReq.class).protocol;
        assertEquals(77L, gift.TO_ID.longValue());
        assertEquals("3001", gift.EXTEND_INFO.get("prop_recipient_topcid"));
        assertEquals("3002", gift.EXTEND_INFO.get("prop_recipient_subcid"));
    }

    /** A free gift and the bag send to the scout for a while; back on a paid gift, the talent picked before gets it. */
    @Test
    public void talentPickedBeforeTheBagGetsThePaidGift() throws InterruptedException {
        FragmentActivity room = pickTalent();
        assertTrue(RoomLayoutsTest.tap((View) TestHost.withText(room.findViewById(R.id.vp_gift_views), "鲜花").getParent()));
        TestHost.idle(300);
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.talent_scout_tab_bag)));
        TestHost.idle(300);
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.talent_scout_tab_gift)));
        TestHost.idle(300);
        assertTrue(RoomLayoutsTest.tap((View) TestHost.withText(room.findViewById(R.id.vp_gift_views), "rose").getParent()));
        TestHost.idle(300);
        room.findViewById(R.id.fl_send_gift).performClick();
        TestHost.idle(300);
        assertEquals(77L, ((GiftProtocol.PSendGiftReq) lastSent(GiftProtocol.PSendGiftReq.class).protocol).TO_ID.longValue());
    }

    /** The scout opens the gift panel in his room, the gifts arrive, and he picks the talent as the receiver. */
    private FragmentActivity pickTalent() throws InterruptedException {
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        // The server: no fan group, the anchor 5 on the mic, and the talent-scout state.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(5, 100, true);
        EntCore.getInstance().receive(scouting());
        TestHost.idle(300);

        GiftComponentTest.giftIcon(room.getWindow().getDecorView()).performClick();
        TestHost.idle(300);
        // The scout's bar sits over the gifts, the noble strip above it; its gift tab shows and its recharge answers a tap.
        View bar = TestHost.shown(room.findViewById(R.id.talent_scout_layout));
        Rect strip = new Rect();
        Rect barArea = new Rect();
        TestHost.shown(room.findViewById(R.id.not_noble)).getGlobalVisibleRect(strip);
        bar.getGlobalVisibleRect(barArea);
        assertTrue(strip + " " + barArea, strip.top > 0 && strip.bottom <= barArea.top);
        TestHost.shown(bar.findViewById(R.id.talent_scout_tab_gift));
        assertTrue(RoomLayoutsTest.tap(bar.findViewById(R.id.talent_scout_recharge)));
        // The panel has no gifts yet and asks for the gift list's address.
        GiftProtocol.PGiftConfigRsp config = new GiftProtocol.PGiftConfigRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("109", UrlSettings.DATA_BASE_URL + "/gift/config.xml"));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setBytes(writer.toBytes());
            }
        };
        EntCore.getInstance().reply(lastSent(GiftProtocol.PGiftConfigReq.class).context, config);
        for (int i = 0; i < 100 && GiftConfigParser.getInstance().getGiftMap(GiftConfigType.PaidGift).get(20) == null; i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
        TestHost.idle(300);
        // The scout picks the talent as the receiver, then sends the first gift.
        TestHost.withText(room.getWindow().getDecorView(), "送 scout").performClick();
        TestHost.idle(100);
        ListView receivers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        receivers.performItemClick(receivers.getChildAt(1), 1, 0);
        TestHost.idle(100);
        TestHost.png(room, "talent");
        return room;
    }
}
