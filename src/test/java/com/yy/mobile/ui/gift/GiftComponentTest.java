package com.yy.mobile.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.UrlSettings;
import com.garvato.core.channel.revenue.RevenueProtocol;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.flower.FlowerProtocols;
import com.garvato.core.gift.GiftProtocol;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * In a room opened by link, the gift core asks for the gift config at the join; with the config the server
 * names (served on the data server) another user's gift and flower (with its icon) show in the chat, and the gift
 * panel sends the chosen gift (paid, or free from the backpack) to the user on the mic, the server's answer coming back
 * as a toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftComponentTest {
    private static final String CONFIG = "<configData><paid>"
            + "<item PAID_PROPS_TYPE=\"20\" PAID_PROPS_NAME=\"rose\" DWB_PROPS_PRICE=\"100\" PAID_PROPS_GRADE=\"1\"/>"
            + "</paid><free><item FREE_PROPS_TYPE=\"30\" FREE_PROPS_NAME=\"star\" FREE_PROPS_NUM=\"1\""
            + " FREE_PROPS_BUSINESS=\"6\"/><item FREE_PROPS_TYPE=\"31\" FREE_PROPS_NAME=\"heart\" FREE_PROPS_NUM=\"1\""
            + " FREE_PROPS_BUSINESS=\"1\"/></free></configData>";

    private static NanoHTTPD server;
    private TestHost host;
    private Activity room;

    @BeforeClass
    public static void startServer() throws IOException {
        URI data = URI.create(UrlSettings.DATA_BASE_URL);
        server = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return "/gift.xml".equals(session.getUri()) ? newFixedLengthResponse(CONFIG)
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        };
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRoom() throws InterruptedException {
        host = new TestHost(42);
        // The panel preselects the gift sent last; here no gift has been sent yet.
        PrefUtil.instance().remove("gift_last_sent_type");
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
        // The server answers the config query with the address of the config file.
        EntCore.getInstance().reply(sentSince(0, GiftProtocol.PGiftConfigReq.class).context, new GiftProtocol.PGiftConfigRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("109", UrlSettings.DATA_BASE_URL + "/gift.xml"));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        waitReal();
        // An admin puts user 8 on the mic.
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(8, 100, true);
        TestHost.idle(500);
    }

    @After
    public void closeRoom() {
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(8, 100, false);
        host.close();
    }

    /** The config is downloaded and parsed on worker threads. */
    private static void waitReal() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
    }

    /** The room's gift button (its gift picture) within the view. */
    public static View giftIcon(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.icon_liwu) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = giftIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the room's gift button unless the gift panel shows. */
    private void openPanel() {
        if (room.findViewById(R.id.fl_send_gift) == null || !room.findViewById(R.id.fl_send_gift).isShown()) {
            assertTrue(RoomLayoutsTest.tap(giftIcon(room.getWindow().getDecorView())));
            TestHost.idle(1000);
        }
    }

    /** Opens the gift panel, then taps its send button; returns the count of requests sent before. */
    private int sendFromPanel() {
        openPanel();
        int before = EntCore.getInstance().getSentRequests().size();
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.fl_send_gift)));
        TestHost.idle(500);
        return before;
    }

    @Test
    public void othersGiftShowsAndChosenGiftGoesOut() throws InterruptedException {
        GiftProtocol.PPaidGiftBroadcastSingle gift = new GiftProtocol.PPaidGiftBroadcastSingle();
        gift.TYPE = new Uint32(20);
        gift.NUM = new Uint32(3);
        gift.FROM_ID = new Uint32(7);
        gift.TO_ID = new Uint32(8);
        gift.FROM_NAME = "seven";
        GiftProtocol.PPaidGiftBroadcastMerge broadcast = new GiftProtocol.PPaidGiftBroadcastMerge();
        broadcast.BROADCAST_ARRAY.add(gift);
        EntCore.getInstance().receive(broadcast);
        // Seven's flower to the singer on the mic, as the flower service broadcasts it.
        final FlowerProtocols.FlowerBroadcastEvent flower = new FlowerProtocols.FlowerBroadcastEvent();
        flower.num = new Uint32(1);
        flower.fromId = new Uint32(7);
        flower.toId = new Uint32(8);
        flower.fromName = "seven";
        EntCore.getInstance().receive(new FlowerProtocols.FlowerBroadcastMsg() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeMarshallableList(writer, Collections.singletonList(flower));
                packet.setData(writer.toBytes());
            }
        });
        waitReal();
        // The gift line says what was sent: the count and the gift's name, on a dark bubble under its light words.
        TextView giftLine = TestHost.shown(chatLine("seven", "送3个rose"));
        assertTrue(Color.luminance(((GradientDrawable) giftLine.getBackground()).getColor().getDefaultColor()) < 0.2f);
        // The flower line shows the flower's icon in place of its mark.
        Spanned flowerLine = (Spanned) TestHost.shown(chatLine("seven 送", FlowerChinneMessage.REPLACE_IMGE_FLAG)).getText();
        assertEquals(1, flowerLine.getSpans(flowerLine.length() - 1, flowerLine.length(), ImageSpan.class).length);
        // With the list full, its newest line ends above the bottom bar (Share, Chat...), which covers none of it.
        for (int i = 0; i < 3; i++) {
            EntCore.getInstance().receive(broadcast);
        }
        waitReal();
        ListView chat = room.findViewById(R.id.basic_live_plugin_chat_screen);
        Rect newest = new Rect();
        Rect bar = new Rect();
        TestHost.shown(chat.getChildAt(chat.getChildCount() - 1)).getGlobalVisibleRect(newest);
        TestHost.shown(room.findViewById(R.id.interactive_expand_portrait)).getGlobalVisibleRect(bar);
        assertTrue(newest + " under the bar " + bar, newest.bottom <= bar.top);

        EntCore.SentRequest request = sentSince(sendFromPanel(), GiftProtocol.PSendGiftReq.class);
        GiftProtocol.PSendGiftReq req = (GiftProtocol.PSendGiftReq) request.protocol;
        assertEquals(20, req.TYPE.intValue());
        assertEquals(8, req.TO_ID.intValue());
        // The server refuses with result 2 (sent to oneself), and the panel says so.
        EntCore.getInstance().reply(request.context, new GiftProtocol.PSendGiftRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint16(new Uint16(2));
                for (int value : new int[]{20, 1, 42, 8, 0}) {
                    writer.writeUint32(new Uint32(value));
                }
                writer.writeString("fan");
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(500);
        assertEquals("不能把礼物送给自己哦", ShadowToast.getTextOfLatestToast());
        // The panel's recharge button, above the room's bottom bar, opens the host's recharge page.
        openPanel();
        TestHost.png(room, "gift-panel");
        // The amount reads on its button.
        TextView amount = TestHost.shown((TextView) room.findViewById(R.id.btn_amount));
        int back = ((GradientDrawable) amount.getBackground()).getColor().getDefaultColor();
        assertTrue(Math.abs(Color.luminance(amount.getCurrentTextColor()) - Color.luminance(back)) > 0.5f);
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.tv_recharge)));
        assertEquals("host://recharge", shadowOf(room).getNextStartedActivity().getDataString());
    }

    @Test
    public void backpackFreeGiftGoesOut() {
        // The server's answer to the free gift query puts the first-send gift in the backpack; the panel selects it.
        GiftProtocol.MobFreePropsRsp props = new GiftProtocol.MobFreePropsRsp();
        props.PROPS_INFO_ARRAY.put("30", "1");
        props.PROPS_INFO_ARRAY.put("31", "2");
        EntCore.getInstance().receive(props);
        EntCore.SentRequest request = sentSince(sendFromPanel(), GiftProtocol.PSendFreeGiftReq.class);
        GiftProtocol.PSendFreeGiftReq req = (GiftProtocol.PSendFreeGiftReq) request.protocol;
        assertEquals(30, req.TYPE.intValue());
        assertEquals(8, req.TO_ID.intValue());

        EntCore.getInstance().reply(request.context, new GiftProtocol.PSendFreeGiftRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{3, 30, 1, 42, 8}) {
                    writer.writeUint32(new Uint32(value));
                }
                writer.writeString("fan");
                writer.writeString("");
                for (int i = 0; i < 4; i++) {
                    ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                }
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(500);
        assertEquals("你赠送的歌手不在首麦", ShadowToast.getTextOfLatestToast());

        // The bag tab lists the other free gift over the gift grid; the one tapped there goes out.
        openPanel();
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.tab_bag)));
        TestHost.idle(500);
        TestHost.png(room, "gift-bag");
        assertFalse(room.findViewById(R.id.package_empty_view).isShown());
        // Its balance opens the wallet page over https.
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.tv_balance)));
        assertTrue(shadowOf(room).getNextStartedActivity().getData().getQueryParameter("url").startsWith("https://"));
        assertTrue(RoomLayoutsTest.tap(TestHost.withText(room.findViewById(R.id.package_scroll_layout), "heart")));
        request = sentSince(sendFromPanel(), GiftProtocol.PSendFreeGiftReq.class);
        assertEquals(31, ((GiftProtocol.PSendFreeGiftReq) request.protocol).TYPE.intValue());
    }

    /** The flower service's answer (info or send): result, then the counts in its own order, then its map. */
    private static void replyFlowers(EntCore.SentRequest request, IEntProtocol answer, final int... values) {
        EntCore.getInstance().reply(request.context, new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return answer.getServiceId();
            }

            @Override
            public Uint32 getCommandId() {
                return answer.getCommandId();
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : values) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        });
        TestHost.idle(500);
    }

    /** The flower cell counts the flowers the server says are left after a send. */
    @Test
    public void flowerCellCountsWhatIsLeftAfterASend() {
        // 5 owned, one more every 300 s, 100 s of it gone.
        replyFlowers(sentSince(0, FlowerProtocols.FlowerInfoReq.class), new FlowerProtocols.FlowerInfoRsp(), 0, 10, 300, 1, 5, 100);
        openPanel();
        View flower = (View) TestHost.withText(room.findViewById(R.id.vp_gift_views), "鲜花").getParent();
        assertEquals("5", ((TextView) TestHost.shown(flower.findViewById(R.id.tv_free_gift_count))).getText().toString());
        assertTrue(RoomLayoutsTest.tap(flower));
        EntCore.SentRequest send = sentSince(sendFromPanel(), FlowerProtocols.FlowerSendReq.class);
        replyFlowers(send, new FlowerProtocols.FlowerSendRsp(), 0, 1, 4, 100, 8);
        openPanel();
        TestHost.png(room, "gift-flower");
        flower = (View) TestHost.withText(room.findViewById(R.id.vp_gift_views), "鲜花").getParent();
        assertEquals("4", ((TextView) TestHost.shown(flower.findViewById(R.id.tv_free_gift_count))).getText().toString());
    }

    /** A team-PK free gift flies from its act's page toward the gift button; when the screen turns meanwhile, it goes. */
    @Test
    public void freeGiftFlightGoesWhenTheScreenTurns() {
        // The server opens the act's page in the room, and the page loads.
        RevenueProtocol.ActNormalResp act = new RevenueProtocol.ActNormalResp();
        act.enabled = new Uint32(1);
        act.message = "{}";
        act.info.put("newActUrl", "https://act.example/lottery");
        act.tags.put("tag_ActName", "lottery");
        EntCore.getInstance().receive(act);
        TestHost.idle(500);
        WebView page = ((IWebViewFragmentInterface) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("lottery")).getWebView();
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        TestHost.idle(500);
        // The act gives this user a free gift in this channel: it flies out of the page, frame by frame as the clock goes.
        ShadowChoreographer.setPaused(true);
        EntCore.getInstance().receive(new GiftProtocol.PTeamPkFreeGiftNotice() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{42, 100, 200, 30, 1, 0}) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("tag_ActName", "lottery"));
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(500);
        View gift = flyingGift(room.getWindow().getDecorView());
        assertTrue(gift.isShown());
        // The system turns the screen while it flies; the room takes the turn itself (configChanges).
        RuntimeEnvironment.setQualifiers("+land");
        room.onConfigurationChanged(room.getResources().getConfiguration());
        TestHost.idle(4000);
        assertFalse(gift.isShown());
    }

    /** The flying free gift (its picture) within the view. */
    private static View flyingGift(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.icon_pk_gift) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = flyingGift(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private TextView chatLine(String start, String end) {
        ListView chat = room.findViewById(R.id.basic_live_plugin_chat_screen);
        for (int row = 0; row < chat.getChildCount(); row++) {
            TextView text = chat.getChildAt(row).findViewById(R.id.tv_chat_content);
            if (text.getText().toString().startsWith(start) && text.getText().toString().endsWith(end)) {
                return text;
            }
        }
        return null;
    }

    private static EntCore.SentRequest sentSince(int before, Class<?> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = null;
        for (EntCore.SentRequest each : sent.subList(before, sent.size())) {
            if (type.isInstance(each.protocol)) {
                request = each;
            }
        }
        assertNotNull(type.getSimpleName() + " was not sent", request);
        return request;
    }
}
