package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.ent.EntCore;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.noble.NobleProtocol;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.garvato.core.redpacket.RedPacketProtocol;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.GiftDisplayManager;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketQuestionComponent;
import com.yy.mobile.ui.weekstar.core.WeekStarProtocol;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The anchor's live room as the host's live command opens it: header, bottom bar, likes and gift
 * stream on the screen, the week-star line in its box, the sound-effect panel's pager, and a quiz red packet answered
 * in the room; and the gift layer's landscape marquee.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnchorLiveLayoutTest {

    private TestHost host;

    @After
    public void close() {
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(null);
        host.close();
    }

    @Test
    public void anchorLiveRoom() {
        host = new TestHost(1001);
        LocationCache location = new LocationCache();
        location.province = "P";
        location.city = "C";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(location);
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        // The server's answer about the anchor's fan group: none.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        // No tip or co-host list lies over the anchor's avatar before it has anything to show.
        Rect head = new Rect();
        TestHost.shown(room.findViewById(R.id.civ_user_head)).getGlobalVisibleRect(head);
        for (int over : new int[]{R.id.tips_content, R.id.btnAdd, R.id.btnCancel}) {
            Rect tip = new Rect();
            View view = room.findViewById(over);
            assertFalse(view + " over the avatar", view.isShown() && view.getGlobalVisibleRect(tip) && Rect.intersects(head, tip));
        }
        // A noble comes into the channel: the entrance shows its name above the chat.
        EntCore.getInstance().receive(new NobleProtocol.PMobNobelMallBroadcast() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(1));
                HashMap<String, String> noble = new HashMap<>();
                noble.put("nick", "Duke");
                noble.put("showInChn", "2");
                ProtoMapWriter.writeStringMap(writer, noble);
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(300);
        Rect noble = new Rect();
        TextView name = TestHost.shown((TextView) room.findViewById(R.id.approach_name));
        name.getGlobalVisibleRect(noble);
        Rect chat = new Rect();
        room.findViewById(R.id.live_chat_messages).getGlobalVisibleRect(chat);
        assertTrue(noble + " " + chat, "Duke".contentEquals(name.getText()) && noble.bottom <= chat.top);
        // The week-star push (8087) writes its line in its box, and the line leaves with the box.
        EntCore.getInstance().receive(new WeekStarProtocol.WeekStarBrocastNotify() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(100));
                writer.writeString("Star Amber");
                for (int id : new int[]{100, 100, 5000, 0}) {
                    writer.writeUint32(new Uint32(id));
                }
                writer.writeString("");
                writer.writeString("#nick_name# is this week's star of #cid#");
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(600);
        Rect box = new Rect();
        room.findViewById(R.id.weekstar_broadcast_anmi_mobile_live).getGlobalVisibleRect(box);
        TextView star = TestHost.shown((TextView) room.findViewById(R.id.tv_info_weekstar_broadcast_moblie_live));
        int[] at = new int[2];
        star.getLocationInWindow(at);
        Rect line = new Rect(at[0], at[1], at[0] + star.getWidth(), at[1] + star.getHeight());
        TestHost.idle(3000);
        assertTrue(line + " in " + box, box.contains(line) && !star.isShown());
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_close)));
        room.onBackPressed();
        TestHost.shown(room.findViewById(R.id.live_like));
        TestHost.shown(room.findViewById(R.id.live_gift_animation));
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_setting)));
        room.onBackPressed();

        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_sound_effect)));
        TestHost.shown(RoomLayoutsTest.find(room.getSupportFragmentManager(), MobileLiveSoundEffectComponent.class)
                .getView().findViewById(R.id.ftvp_sound_effect));
        room.onBackPressed();

        RedPacketProtocol.PAdRedPacketBC quiz = new RedPacketProtocol.PAdRedPacketBC();
        quiz.info.put("adRPId", "ad1");
        quiz.info.put("grabWay", "2");
        quiz.info.put("question", "1+1?");
        quiz.info.put("answers", "[{\"id\":1,\"answer\":\"1\"},{\"id\":2,\"answer\":\"2\"}]");
        quiz.info.put("rightAnswer", "2");
        EntCore.getInstance().receive(quiz);
        TestHost.idle(500);
        View quizCard = RoomLayoutsTest.find(room.getSupportFragmentManager(), AdRedPacketQuestionComponent.class).getView();
        // The quiz is a card of its own, below the header.
        Rect card = new Rect();
        TestHost.shown(quizCard).getGlobalVisibleRect(card);
        assertTrue(card + " " + head, card.top > head.bottom && card.width() < room.getWindow().getDecorView().getWidth());
        View answer = quizCard.findViewById(R.id.rb2);
        int sent = EntCore.getInstance().getSentRequests().size();
        assertTrue(RoomLayoutsTest.tap(answer));
        assertTrue(RoomLayoutsTest.sentSince(sent, RedPacketProtocol.PGrabRedPacketReq.class));
    }

    /** An anchor PK that starts and ends while the room stays in front shows and hides the gift stream's PK layer. */
    @Test
    public void pkLayerFollowsThePk() {
        host = new TestHost(1001);
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        View layer = room.findViewById(R.id.fl_pk);
        PkStateCore pk = ICoreManagerBase.getCore(PkStateCore.class);
        pk.setPkInProgress(true);
        pk.startPk(300, 1001, 2002, 0);
        TestHost.idle(100);
        assertEquals(View.VISIBLE, layer.getVisibility());
        pk.setPkInProgress(false);
        pk.endPk(1, 2002, 0, 0);
        TestHost.idle(100);
        assertEquals(View.GONE, layer.getVisibility());
    }

    /** In landscape a gift's channel message slides by in the gift layer's marquee row. */
    @Test
    public void landscapeMarqueeShowsGiftMessage() {
        host = new TestHost(1001);
        RelativeLayout layer = new RelativeLayout(host.host);
        host.host.setContentView(layer);
        GiftDisplayManager display = new GiftDisplayManager(host.host, layer);
        display.addLandscapeView(0);
        display.switchToLandscape();
        // Frames follow the clock, so the row is seen while it slides.
        ShadowChoreographer.setPaused(true);
        display.startScheduling();
        GiftChannelMessage message = new GiftChannelMessage(GiftChannelMessage.GiftType.PaidGift);
        message.uid = 7;
        message.text = "seven{20} x9";
        ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().addChannelMessage(message);
        TestHost.idle(1100);
        assertNotNull(TestHost.withText(layer, "seven"));
        assertNotNull(TestHost.withText(layer, "x9"));
        display.release();
    }

    private static final String GIFTS = "<configData><paid>"
            + "<item PAID_PROPS_TYPE=\"20\" PAID_PROPS_NAME=\"rose\" DWB_PROPS_PRICE=\"100\" PAID_PROPS_GRADE=\"1\"/>"
            + "<item PAID_PROPS_TYPE=\"21\" PAID_PROPS_NAME=\"rocket\" DWB_PROPS_PRICE=\"100000\" PAID_PROPS_GRADE=\"6\"/>"
            + "</paid><bigGift><item BIGGIFT_PROPS_TYPE=\"21\" BIGGIFT_PROPS_MOBILETIME=\"3\"/></bigGift></configData>";

    /**
     * A broadcast of nine roses and a big rocket to the anchor shows both in the gift stream over the room, with
     * the chest layer, also in a room opened after another closed.
     */
    @Test
    public void giftBroadcastShowsInTheGiftStream() throws Exception {
        URI data = URI.create(UrlSettings.DATA_BASE_URL);
        NanoHTTPD server = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return "/gift.xml".equals(session.getUri()) ? newFixedLengthResponse(GIFTS)
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        };
        server.start();
        try {
            host = new TestHost(1001);
            // An earlier live's room was closed: the gift stream of the next room is its own.
            Robolectric.buildActivity(MobileLiveChannelActivity.class, host.command("START_ACTION_LIVE_ROOM",
                    "toMobileLiveWithCidAndCtype", new Intent().putExtra("cid", 300L))).setup().pause().stop().destroy();
            FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                    new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
            // The server answers the gift config query with the address of the config file.
            for (EntCore.SentRequest request : new ArrayList<>(EntCore.getInstance().getSentRequests())) {
                if (request.protocol instanceof GiftProtocol.PGiftConfigReq) {
                    EntCore.getInstance().reply(request.context, new GiftProtocol.PGiftConfigRsp() {
                        @Override
                        public void encode(ProtoPacket packet) {
                            ProtoWriter writer = new ProtoWriter();
                            ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("109", UrlSettings.DATA_BASE_URL + "/gift.xml"));
                            ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                            packet.setData(writer.toBytes());
                        }
                    });
                }
            }
            // The config is downloaded and parsed on worker threads.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(20);
                TestHost.idle(50);
            }
            GiftProtocol.PPaidGiftBroadcastMerge broadcast = new GiftProtocol.PPaidGiftBroadcastMerge();
            for (int[] gift : new int[][]{{20, 9}, {21, 1}}) {
                GiftProtocol.PPaidGiftBroadcastSingle single = new GiftProtocol.PPaidGiftBroadcastSingle();
                single.TYPE = new Uint32(gift[0]);
                single.NUM = new Uint32(gift[1]);
                single.FROM_ID = new Uint32(7);
                single.TO_ID = new Uint32(1001);
                single.FROM_NAME = "seven";
                single.TO_NAME = "anchor";
                broadcast.BROADCAST_ARRAY.add(single);
            }
            EntCore.getInstance().receive(broadcast);
            TestHost.idle(300);
            // Each gift's line stands between the header's contribution block and the chat.
            Rect header = new Rect();
            room.findViewById(R.id.rl_contribution_new).getGlobalVisibleRect(header);
            Rect chat = new Rect();
            room.findViewById(R.id.live_chat_messages).getGlobalVisibleRect(chat);
            ViewGroup stream = room.findViewById(R.id.fl_new_gift_stream);
            for (String gift : new String[]{"送 rose", "送 rocket"}) {
                ArrayList<View> found = new ArrayList<>();
                stream.findViewsWithText(found, gift, View.FIND_VIEWS_WITH_TEXT);
                Rect line = new Rect();
                TestHost.shown(found.get(0)).getGlobalVisibleRect(line);
                assertTrue(gift + " at " + line, line.top >= header.bottom && line.bottom <= chat.top);
            }
            for (int layer : new int[]{R.id.fl_big_gift, R.id.rl_hot_ball, R.id.rl_magic_hat, R.id.fl_marquee,
                    R.id.weekstar_grab_chest_container_layout__cengji}) {
                TestHost.shown(room.findViewById(layer));
            }
        } finally {
            server.stop();
        }
    }
}
