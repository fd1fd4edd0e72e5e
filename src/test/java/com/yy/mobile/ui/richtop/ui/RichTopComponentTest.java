package com.yy.mobile.ui.richtop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.NobleProtocol;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.profile.ProfileCore;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.UpdateChannelMemberEvent;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.richtop.core.HourRankProtocols;
import com.yy.mobile.ui.richtop.core.RichTopProtocol;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** In a live room a tap on the contribution view opens the contribution list, which shows the givers the server names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichTopComponentTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The week rank reply as the server sends it: result, offset, limit, total, the rank rows, then the channel. */
    private static IEntProtocol weekRank(final String nick) {
        return new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return RichTopProtocol.QueryWeekRankRsp.SERVICE_ID;
            }

            @Override
            public Uint32 getCommandId() {
                return RichTopProtocol.QueryWeekRankRsp.COMMAND_ID;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(50));
                w.writeUint32(new Uint32(1));
                w.writeUint32(new Uint32(1));
                w.writeUint32(new Uint32(3));
                w.writeUint32(RichTopProtocol.PROTO_ID_7003);
                w.writeString("7");
                w.writeUint32(RichTopProtocol.PROTO_ID_7004);
                w.writeString(nick);
                w.writeUint32(RichTopProtocol.PROTO_ID_8001);
                w.writeString("9999");
                Map<String, String> extend = new HashMap<>();
                extend.put("cid", "100");
                extend.put("sub_cid", "100");
                ProtoMapWriter.writeStringMap(w, extend);
                packet.setData(w.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    @Test
    public void contributionTapOpensWeekRankWithGivers() {
        host = new TestHost(42);
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        int sent = EntCore.getInstance().getSentRequests().size();
        // The contribution total reads on its box: its white text on a dark box.
        TextView total = TestHost.shown((TextView) room.findViewById(R.id.tv_richtop));
        int box = ((GradientDrawable) total.getBackground()).getColor().getDefaultColor();
        assertTrue(Math.abs(Color.luminance(box) - Color.luminance(total.getCurrentTextColor())) > 0.5f);
        // The hourly rank's entry under it reads light on the dark room.
        assertTrue(Color.luminance(TestHost.<TextView>shown(room.findViewById(R.id.hour_rank_layout)).getCurrentTextColor()) > 0.5f);
        // The owner on the mic is third in the hourly rank: the "3" under it reads light on the dark room.
        YyLiveSdk.INSTANCE.post(new UpdateChannelMemberEvent(100, 100, 7, 255));
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(7, 100, true);
        TestHost.idle(300);
        EntCore.getInstance().receive(new HourRankProtocols.HourRankInfoResponse() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(7));
                w.writeUint32(new Uint32(3));
                ProtoMapWriter.writeStringMap(w, new HashMap<String, String>());
                packet.setData(w.toBytes());
            }
        });
        TestHost.idle(300);
        TextView rank = TestHost.shown((TextView) room.findViewById(R.id.hour_rank_num));
        assertTrue("3".contentEquals(rank.getText()) && Color.luminance(rank.getCurrentTextColor()) > 0.5f);

        // The live room's header (the contribution view's place) is laid out by the room's layout.
        room.findViewById(R.id.mobile_live_new_richtop_layout).performClick();
        TestHost.idle(300);
        boolean asked = false;
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : requests.subList(sent, requests.size())) {
            asked |= request.protocol instanceof RichTopProtocol.QueryWeekRankReq;
        }
        assertTrue(asked);

        EntCore.getInstance().receive(weekRank("big giver"));
        TestHost.idle(300);
        Fragment list = room.getSupportFragmentManager().findFragmentByTag("RichTopAccess");
        assertTrue(shows(TestHost.shown(list.getView()), "big giver"));
        // The padding rows below the one giver read a count, and the notice under the list is whole and answers a tap.
        assertTrue(!shows(list.getView(), "null"));
        assertTrue(RoomLayoutsTest.tap(list.getView().findViewById(R.id.iv_notice)));
    }

    /** The server asks for the hourly rank to be fetched with no delay; the owner who then takes the mic has it fetched. */
    @Test
    public void hourRankIsFetchedForTheOwnerOnTheMicWhenTheServerAsksNoDelay() {
        host = new TestHost(42);
        host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        EntCore.getInstance().receive(new HourRankProtocols.HourRankInfoResponse() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(0));
                Map<String, String> extras = new HashMap<>();
                extras.put("delaySeconds", "0");
                ProtoMapWriter.writeStringMap(w, extras);
                packet.setData(w.toBytes());
            }
        });
        TestHost.idle(300);
        int sent = EntCore.getInstance().getSentRequests().size();
        YyLiveSdk.INSTANCE.post(new UpdateChannelMemberEvent(100, 100, 7, 255));
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(7, 100, true);
        TestHost.idle(300);
        boolean asked = false;
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : requests.subList(sent, requests.size())) {
            asked |= request.protocol instanceof HourRankProtocols.HourRankRequest;
        }
        assertTrue(asked);
    }

    /** The server's hourly rank broadcast of a new first place puts its anchor on the room's banner. */
    @Test
    public void hourRankBroadcastPutsTheFirstPlaceAnchorOnTheBanner() {
        host = new TestHost(42);
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        EntCore.getInstance().receive(new HourRankProtocols.HourRankBroadcast() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(1));
                w.writeUint32(new Uint32(0));
                w.writeString("hour star");
                w.writeUint32(new Uint32(7));
                w.writeUint32(new Uint32(5000));
                w.writeUint32(new Uint32(1));
                w.writeUint32(new Uint32(1));
                Map<String, String> extras = new HashMap<>();
                extras.put("sid", "100");
                ProtoMapWriter.writeStringMap(w, extras);
                packet.setData(w.toBytes());
            }
        });
        TestHost.idle(1000);
        TextView banner = room.findViewById(R.id.fl_broad_cast_view).findViewById(R.id.tv_boardcast_bc_info);
        assertTrue(banner.getText().toString().contains("【hour star】"));
    }

    /** In the contribution list's gift record a tap on a giver whose profile is known opens the giver's card. */
    @Test
    public void giftRecordTapOpensTheGiversCard() {
        host = new TestHost(42);
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        EntUserInfo giver = new EntUserInfo();
        giver.uid = 9;
        ((ProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).putProfile(giver);
        room.findViewById(R.id.mobile_live_new_richtop_layout).performClick();
        TestHost.idle(300);
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("RichTopAccess");
        TestHost.withText(page.getView(), room.getString(R.string.channel_contribution_current)).performClick();
        TestHost.idle(300);
        EntCore.getInstance().receive(new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return RichTopProtocol.QueryLiveGiftRsp.SERVICE_ID;
            }

            @Override
            public Uint32 getCommandId() {
                return RichTopProtocol.QueryLiveGiftRsp.COMMAND_ID;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(50));
                w.writeUint32(new Uint32(1));
                Map<String, String> gift = new HashMap<>();
                gift.put("UID", "9");
                gift.put("NICK", "giver nine");
                gift.put("PROPTYPE", "1");
                gift.put("PROPNUM", "3");
                ProtoMapWriter.writeStringMap(w, gift);
                Map<String, String> extend = new HashMap<>();
                extend.put("cid", "100");
                extend.put("sub_cid", "100");
                ProtoMapWriter.writeStringMap(w, extend);
                packet.setData(w.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        });
        TestHost.idle(300);
        TextView row = TestHost.withText(page.getView(), "giver nine");
        ListView list = (ListView) page.getView().findViewById(R.id.list_contribution).findViewById(android.R.id.list);
        list.performItemClick(row, list.getPositionForView(row), 0);
        TestHost.idle(300);
        assertTrue(RoomLayoutsTest.find(room.getSupportFragmentManager(), PersonalInfoPopupComponent.class) != null);
    }

    /** A commission notice pushed during the live and then listed by the server shows once in the gift record. */
    @Test
    public void giftRecordListsAPushedCommissionOnce() {
        host = new TestHost(42);
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        room.findViewById(R.id.mobile_live_new_richtop_layout).performClick();
        TestHost.idle(300);
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("RichTopAccess");
        TestHost.withText(page.getView(), room.getString(R.string.channel_contribution_current)).performClick();
        TestHost.idle(300);
        final Map<String, String> sale = new HashMap<>();
        sale.put("uid", "7");
        sale.put("nobelLevel", "3");
        sale.put("nick", "buyer");
        sale.put("commision", "12");
        EntCore.getInstance().receive(new NobleProtocol.PMobileSaleNobelCommissionWarn() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(42));
                w.writeUint32(new Uint32(7));
                ProtoMapWriter.writeStringMap(w, sale);
                packet.setData(w.toBytes());
            }
        });
        TestHost.idle(300);
        EntCore.getInstance().receive(new NobleProtocol.PMobileNobelSaleCommisionDetailResp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(42));
                w.writeUint32(new Uint32(1));
                ProtoMapWriter.writeStringMap(w, sale);
                packet.setData(w.toBytes());
            }
        });
        TestHost.idle(300);
        ListView list = (ListView) page.getView().findViewById(R.id.list_contribution).findViewById(android.R.id.list);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += shows(list.getChildAt(i), "buyer") ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    /** When the gift record fails to load, the page offers to load it again. */
    @Test
    public void giftRecordOffersAReloadWhenItsLoadFails() {
        host = new TestHost(42);
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        room.findViewById(R.id.mobile_live_new_richtop_layout).performClick();
        TestHost.idle(300);
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("RichTopAccess");
        TestHost.withText(page.getView(), room.getString(R.string.channel_contribution_current)).performClick();
        TestHost.idle(300);
        for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
            if (request.protocol instanceof RichTopProtocol.QueryLiveGiftReq) {
                EntCore.getInstance().fail(request.context, new EntError(1, "timeout"));
            }
        }
        TestHost.idle(300);
        assertTrue(shows(page.getView(), "加载失败，点击重试"));
    }

    /**
     * In a mobile live room, a mobile live by its channel's template only once the channel's info has come after
     * the join, the server's notice that someone took a noble through the user shows as a bubble over the room.
     */
    @Test
    public void nobleSaleNoticeShowsInTheMobileLiveRoom() throws InterruptedException {
        host = new TestHost(42);
        YyLiveSdk.INSTANCE.channelFields(8809).put(8196, "33554434".getBytes());
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 8809L).putExtra("sid", 8809L)));
        // The room is a mobile live once the channel's info has come after the join.
        for (int i = 0; i < 100 && !ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive(); i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
        // The core's task that read the info tells the room of it when it ends; the room makes the notice's popup 100 ms later.
        TaskScheduler.getInstance().awaitDue();
        TestHost.idle(300);
        EntCore.getInstance().receive(new NobleProtocol.PMobileSaleNobelCommissionWarn() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(42));
                w.writeUint32(new Uint32(7));
                Map<String, String> info = new HashMap<>();
                info.put("nobelLevel", "3");
                info.put("nick", "buyer");
                info.put("commision", "12");
                ProtoMapWriter.writeStringMap(w, info);
                packet.setData(w.toBytes());
            }
        });
        TestHost.idle(300);
        TestHost.png(room, "noble-sale");
        assertTrue(RoomLayoutsTest.tap(TestHost.withText(room.getWindow().getDecorView(), "buyer为您开通了侯爵,您已获得12元佣金!")));
    }
}
