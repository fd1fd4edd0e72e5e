package com.yy.mobile.ui.basicgunview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spannable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.ent.EntCore;
import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.flower.IFlowerClient;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.mobilelive.MobileLiveReplayProtocol;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.yy.live.module.giftdanmu.EmoticonRegistry;
import com.yy.live.module.giftdanmu.GiftDanmuManager;
import com.yy.live.module.giftdanmu.LiveChannelDanMuComponent;
import com.yy.mobile.richtext.RichTextSpans;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayActivity;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.ui.mobilelive.danmumvp.ReplayDanMuComponent;
import com.yy.mobile.ui.swivelChair.TurnChairMessage;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In a room the user turned to landscape, another user's channel line runs across the danmu view, and the room's danmu button hides
 * and shows it; in a replay a recorded chat line runs across it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseChannelDanMuComponentTest {
    private final TestHost host = new TestHost(42);
    private ViewGroup danmuView;
    // Items leave again once they have crossed the view, so count them as they come.
    private final List<View> shown = new ArrayList<>();

    @After
    public void close() {
        host.close();
    }

    private void watch(BaseDanMuComponent component) {
        danmuView = (ViewGroup) ((ViewGroup) component.getView()).getChildAt(0);
        danmuView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** Opens the live room (template 16777217) of channel 100/200 and watches its gift danmu. */
    private ActivityController<LiveTemplateActivity> openRoomWatchingGiftDanmu() {
        ActivityController<LiveTemplateActivity> controller = Robolectric.buildActivity(LiveTemplateActivity.class,
                host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))))
                .setup();
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        TestHost.idle(1000);
        watch(find(controller.get().getSupportFragmentManager(), LiveChannelDanMuComponent.class));
        return controller;
    }

    private void awaitShown() throws InterruptedException {
        // The item is prepared on a worker or a queue, then the view's 300 ms tick takes it.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, shown.size());
    }

    @Test
    public void channelLineRunsAsDanmuAndSwitchHidesIt() throws InterruptedException {
        ActivityController<LiveTemplateActivity> controller = Robolectric.buildActivity(LiveTemplateActivity.class,
                host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=0"))))
                .setup();
        try {
            LiveTemplateActivity room = controller.get();
            // The server answers the fan group query: no group.
            EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
            TestHost.idle(1000);
            // The user turns the room with its rotate button, and the system turns the screen.
            assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.btn_rotate_portrait)));
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            TestHost.idle(1000);
            watch(find(room.getSupportFragmentManager(), BaseChannelDanMuComponent.class));
            TestHost.shown(danmuView);
            YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, 7, "hi from seven",
                    new SparseArray<byte[]>()));
            awaitShown();
            TestHost.png(room, "danmu");

            // The room's danmu button switches the danmu off and on again.
            View danmuButton = room.findViewById(R.id.btn_danmu_landscape);
            assertTrue(RoomLayoutsTest.tap(danmuButton));
            assertEquals(View.INVISIBLE, danmuView.getVisibility());
            assertTrue(RoomLayoutsTest.tap(danmuButton));
            assertEquals(View.VISIBLE, danmuView.getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** A flower sent by a user whose profile has not come, so with no nickname, runs across the room's gift danmu, knight tail or not. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void flowerWithoutNicknameRunsAsGiftDanmu() throws InterruptedException {
        ActivityController<LiveTemplateActivity> controller = openRoomWatchingGiftDanmu();
        try {
            FlowerChinneMessage flower = new FlowerChinneMessage();
            flower.uid = 42;
            flower.text = "送" + FlowerChinneMessage.REPLACE_IMGE_FLAG;
            flower.knightLevel = 1;
            ICoreManagerBase.notifyClients(IFlowerClient.class, "onBecomeChinneMessage", flower);
            awaitShown();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** A chat line whose sender has no nickname, handed to the gift danmu as its chat relay does, runs across the room's gift danmu. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void chatLineWithoutNicknameRunsAsGiftDanmu() throws InterruptedException {
        ActivityController<LiveTemplateActivity> controller = openRoomWatchingGiftDanmu();
        try {
            PublicChatMessage chat = new PublicChatMessage();
            chat.uid = 7;
            chat.text = "hi from seven";
            GiftDanmuManager.getInstance().displayMessage(chat, controller.get());
            awaitShown();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A flower whose sender has a medal wall tail, sent before the medal config has come (so the tail's image fails to
     * load), runs across the room's gift danmu once, and a swivel-chair line after it runs across too.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void flowerWithMedalWallTailRunsOnce() throws InterruptedException {
        ActivityController<LiveTemplateActivity> controller = openRoomWatchingGiftDanmu();
        try {
            FlowerChinneMessage flower = new FlowerChinneMessage();
            flower.uid = 42;
            flower.nickname = "seven";
            flower.text = "seven送" + FlowerChinneMessage.REPLACE_IMGE_FLAG;
            flower.tailMap.put("UserMedalWallKey", "3");
            ICoreManagerBase.notifyClients(IFlowerClient.class, "onBecomeChinneMessage", flower);
            awaitShown();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(1, shown.size());
            // A swivel-chair line that comes after it runs across too.
            TurnChairMessage chair = new TurnChairMessage();
            chair.channel_message_type = ChannelMessage.ChannelMsgType.TURNCHAIR_MESSAGE_TYPE;
            chair.text = "seven won";
            GiftDanmuManager.getInstance().displayMessage(chair, controller.get());
            for (int i = 0; i < 100 && shown.size() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(2, shown.size());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** A recorded chat line fetched for the second the replay's player reaches runs across the replay's danmu. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void replayedChatLineRunsAsDanmuInAReplay() throws InterruptedException {
        Intent opened = host.command("START_ACTION_REPLAY", "toMobileLiveReplayWithTitle", new Intent().putExtra("replayId", "r1")
                .putExtra("uid", 1001L).putExtra("playurl", "http://localhost/r1.mp4").putExtra("title", "T"));
        int before = EntCore.getInstance().getSentRequests().size();
        MobileLiveReplayActivity replay = host.open(opened);

        // The record names the room and start time of a replay whose chat is kept as timed flow.
        EntCore.getInstance().reply(sentSince(before, MobileLiveProtocol.QueryLiveSetRecordReq.class).context,
                new MobileLiveProtocol.QueryLiveSetRecordRsp() {
                    @Override
                    public void encode(ProtoPacket packet) {
                        ProtoWriter writer = new ProtoWriter();
                        writer.writeUint32(new Uint32(0));
                        writer.writeUint32(new Uint32(1));
                        Map<String, String> record = new HashMap<>();
                        record.put("live_id", "r1");
                        record.put("video_url", "http://localhost/r1.mp4");
                        record.put("cid", "100");
                        record.put("sid", "200");
                        record.put("t_begin", "1000000");
                        record.put("flowflag", "1");
                        ProtoMapWriter.writeStringMap(writer, record);
                        ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                        packet.setData(writer.toBytes());
                    }
                });
        // The replay container adds the danmu a second after the controls, chat and likes have loaded.
        ReplayDanMuComponent danmu = null;
        for (int i = 0; i < 30 && danmu == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            danmu = find(replay.getSupportFragmentManager(), ReplayDanMuComponent.class);
        }
        assertNotNull(danmu);
        watch(danmu);

        // The flow server answers with one chat line sent one second after the start.
        EntCore.getInstance().reply(sentSince(before, MobileLiveReplayProtocol.PMobileLiveReplayFlowReq.class).context,
                new MobileLiveReplayProtocol.PMobileLiveReplayFlowRes() {
                    @Override
                    public void encode(ProtoPacket packet) {
                        MobileLiveReplayProtocol.PTextChatServiceMarshall chat = new MobileLiveReplayProtocol.PTextChatServiceMarshall();
                        chat.from = new Uint32(7);
                        chat.nick = "seven";
                        chat.textChat.msg = "hi from seven";
                        ProtoWriter body = new ProtoWriter();
                        chat.marshall(body);
                        MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall flow = new MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall();
                        flow.appid = "31";
                        flow.max = new Uint32(3104600);
                        flow.ctime = new Uint32(1000001);
                        flow.content = body.toBytes();
                        ProtoWriter writer = new ProtoWriter();
                        writer.writeUint32(new Uint32(0));
                        ProtoMapWriter.writeMarshallableList(writer, Collections.singletonList(flow));
                        ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                        packet.setData(writer.toBytes());
                    }
                });
        // The player reaches that second.
        ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "onReplayTimeChanged", "r1", 1000, 60000);
        awaitShown();
    }

    /** The danmu's emoticons put on a plain line come back in the text returned. */
    @Test
    public void allEmoticonsOnPlainText() {
        EmoticonRegistry.init();
        Spannable line = EmoticonRegistry.applyAllFeatures(RuntimeEnvironment.getApplication(), "hi /{01", 0);
        assertEquals(1, line.getSpans(0, line.length(), RichTextSpans.EmoticonSpan.class).length);
    }

    private static EntCore.SentRequest sentSince(int before, Class<?> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = null;
        for (EntCore.SentRequest each : sent.subList(before, sent.size())) {
            if (type.isInstance(each.protocol)) {
                request = each;
            }
        }
        assertNotNull(request);
        return request;
    }

    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            F found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
