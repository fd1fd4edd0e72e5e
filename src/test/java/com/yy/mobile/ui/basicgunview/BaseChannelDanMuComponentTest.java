package com.yy.mobile.ui.basicgunview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.mobilelive.MobileLiveReplayProtocol;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayActivity;
import com.yy.mobile.ui.mobilelive.danmumvp.ReplayDanMuComponent;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobilelive.ui.gift.IMobileLiveGiftCore;
import com.yy.mobilelive.ui.template.MobileLiveChannelDanMuComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * F2: in a landscape room, another user's channel line runs across the danmu view, and the danmu switch hides and
 * shows it; in a mobile-live room a paid gift broadcast runs across it too, and in a replay a recorded chat line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BaseChannelDanMuComponentTest {
    private ActivityController<FragmentActivity> controller;
    private ViewGroup danmuView;
    // Items leave again once they have crossed the view, so count them as they come.
    private final List<View> shown = new ArrayList<>();
    private IMobileLiveGiftCore gifts;
    private ActivityController<MobileLiveReplayActivity> replay;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (gifts != null) {
            gifts.setReceiveGifts(false);
            gifts.clearGiftItems();
        }
        if (replay != null) {
            replay.destroy();
        }
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void attach(BaseDanMuComponent component) {
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), component).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        watch(component);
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
        attach(BaseChannelDanMuComponent.newInstance());
        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, 7, "hi from seven",
                new SparseArray<byte[]>()));
        awaitShown();

        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", false);
        assertEquals(View.INVISIBLE, danmuView.getVisibility());
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, danmuView.getVisibility());
    }

    @Test
    public void paidGiftBroadcastRunsAsDanmuInAMobileLiveRoom() throws InterruptedException {
        attach(MobileLiveChannelDanMuComponent.newInstance());
        // The room's MobileLiveComponent takes gifts while in landscape, and its gift parts have the gift core up.
        gifts = ICoreManagerBase.getCore(IMobileLiveGiftCore.class);
        gifts.setReceiveGifts(true);
        ICoreManagerBase.getCore(GiftCore.class);
        GiftProtocol.PPaidGiftBroadcastSingle gift = new GiftProtocol.PPaidGiftBroadcastSingle();
        gift.TYPE = new Uint32(20001);
        gift.NUM = new Uint32(3);
        gift.FROM_ID = new Uint32(7);
        gift.FROM_NAME = "seven";
        GiftProtocol.PPaidGiftBroadcastMerge broadcast = new GiftProtocol.PPaidGiftBroadcastMerge();
        broadcast.BROADCAST_ARRAY.add(gift);
        EntCore.getInstance().receive(broadcast);
        awaitShown();
    }

    /** A recorded chat line fetched for the second the replay's player reaches runs across the replay's danmu. */
    @Test
    public void replayedChatLineRunsAsDanmuInAReplay() throws InterruptedException {
        Activity host = controller.get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.mainEntry(new Intent("START_ACTION_REPLAY").putExtra("KEY", "toMobileLiveReplayWithTitle")
                .putExtra("replayId", "r1").putExtra("uid", 1001L).putExtra("playurl", "http://localhost/r1.mp4")
                .putExtra("title", "T"), host, null);
        shadowOf(Looper.getMainLooper()).idle();
        int before = EntCore.getInstance().getSentRequests().size();
        replay = Robolectric.buildActivity(MobileLiveReplayActivity.class, shadowOf(host).getNextStartedActivity()).setup();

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
            danmu = find(replay.get().getSupportFragmentManager());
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

    private static ReplayDanMuComponent find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ReplayDanMuComponent) {
                return (ReplayDanMuComponent) fragment;
            }
            ReplayDanMuComponent inner = fragment == null ? null : find(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
