package com.yy.mobile.ui.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.LiveChatFiltrationConfig;
import com.garvato.core.ent.EntCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveCoreInner;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.mobilelive.MobileLiveReplayProtocol;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.profile.ProfileCore;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.sdkwrapper.player.PlayerCore;
import com.yy.mobile.sdkwrapper.player.PlayerStatus;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * START_ACTION_REPLAY: the host's replay commands open the replay, whose player plays the record's video by the
 * clock and whose chat shows the record's lines as the player reaches them, the replay list, which pages on from
 * where it stands, and the leave page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReplayCommandsTest {
    private TestHost host;
    private NanoHTTPD videos;
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startPlugin() throws IOException {
        videos = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                served.add(session.getUri());
                return newFixedLengthResponse(Response.Status.OK, "video/mp4", "video");
            }
        };
        videos.start();
        host = new TestHost(0);
    }

    @After
    public void settle() {
        host.close();
        videos.stop();
    }

    private Intent send(String key, Intent extras) {
        return host.command("START_ACTION_REPLAY", key, extras);
    }

    private static <T> T lastSent(Class<T> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = sent.get(sent.size() - 1);
        assertTrue(request.protocol + " sent", type.isInstance(request.protocol));
        return type.cast(request.protocol);
    }

    /** The server's answer to the replay's record query: one record with its video address, whose chat is kept as timed flow. */
    private static void answerRecordQuery(final String videoUrl) {
        Map<String, String> record = new HashMap<>();
        record.put("live_id", "r1");
        record.put("video_url", videoUrl);
        record.put("cid", "100");
        record.put("sid", "200");
        record.put("t_begin", "1000000");
        record.put("flowflag", "1");
        answerRecordQuery(record);
    }

    /** The server's answer to the replay's record query: these records, in order. */
    @SafeVarargs
    private static void answerRecordQuery(final Map<String, String>... records) {
        lastSent(MobileLiveProtocol.QueryLiveSetRecordReq.class);
        EntCore.SentRequest request = EntCore.getInstance().getSentRequests().get(EntCore.getInstance().getSentRequests().size() - 1);
        EntCore.getInstance().reply(request.context, new MobileLiveProtocol.QueryLiveSetRecordRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(records.length));
                for (Map<String, String> record : records) {
                    ProtoMapWriter.writeStringMap(writer, record);
                }
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
    }

    /** The flow server's answer: a chat line for each of the seconds after the replay's start. */
    private static void answerChatFlow(final String... lines) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = null;
        for (EntCore.SentRequest each : sent) {
            request = each.protocol instanceof MobileLiveReplayProtocol.PMobileLiveReplayFlowReq ? each : request;
        }
        EntCore.getInstance().reply(request.context, new MobileLiveReplayProtocol.PMobileLiveReplayFlowRes() {
            @Override
            public void encode(ProtoPacket packet) {
                List<MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall> flows = new ArrayList<>();
                for (int i = 0; i < lines.length; i++) {
                    MobileLiveReplayProtocol.PTextChatServiceMarshall chat = new MobileLiveReplayProtocol.PTextChatServiceMarshall();
                    chat.from = new Uint32(7);
                    chat.nick = "seven";
                    chat.textChat.msg = lines[i];
                    ProtoWriter body = new ProtoWriter();
                    chat.marshall(body);
                    MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall flow = new MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall();
                    flow.appid = "31";
                    flow.max = new Uint32(3104600);
                    flow.ctime = new Uint32(1000002 + i);
                    flow.content = body.toBytes();
                    flows.add(flow);
                }
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeMarshallableList(writer, flows);
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
    }

    /** The text view within the view whose text holds the words, or null. */
    private static View find(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main thread until the player, which opens its source on its own thread, plays. */
    private static void awaitPlaying(MobileLiveReplayActivity player) throws InterruptedException {
        PlayerCore video = ((ReplayVideoFragment) player.getSupportFragmentManager()
                .findFragmentByTag("mobile_replay_video_component")).getPlayerInfo().videoPlayer;
        for (int i = 0; i < 100 && !video.isPlaying(); i++) {
            Thread.sleep(20);
            TestHost.idle(0);
        }
    }

    /**
     * Runs the main thread for that time, then until the task scheduler's worker has run what came due and the main
     * thread what the worker posted.
     */
    /** Opens replay r1 of uid 1001 on the video, through its own controller so that a test can pause, stop and recreate it. */
    private ActivityController<MobileLiveReplayActivity> openReplayScreen(String video) {
        ValueAnimator.setDurationScale(0);
        ActivityController<MobileLiveReplayActivity> screen = Robolectric.buildActivity(MobileLiveReplayActivity.class,
                send("toMobileLiveReplayWithTitle", new Intent().putExtra("replayId", "r1").putExtra("uid", 1001L)
                        .putExtra("playurl", video).putExtra("title", "T"))).setup();
        TestHost.idle(1000);
        return screen;
    }

    private static void run(long millis) throws InterruptedException {
        TestHost.idle(millis);
        long started;
        do {
            started = TaskScheduler.getInstance().awaitDue();
            TestHost.idle(0);
        } while (TaskScheduler.getInstance().awaitDue() != started);
    }

    @Test
    public void replayPlaysByTheClock() throws InterruptedException {
        // Animations off, as on a test device: a like's heart, shown at random, would take 2.5 s of the clock in one step.
        ValueAnimator.setDurationScale(0);
        String video = "http://127.0.0.1:" + videos.getListeningPort() + "/r1.mp4";
        Intent replay = send("toMobileLiveReplayWithTitle", new Intent().putExtra("replayId", "r1").putExtra("uid", 1001L)
                .putExtra("playurl", video).putExtra("title", "T"));
        assertEquals(MobileLiveReplayActivity.class.getName(), replay.getComponent().getClassName());
        MobileLiveReplayActivity player = host.open(replay);
        answerRecordQuery(video);
        answerChatFlow("first line", "second line");
        TextView playTime = (TextView) player.findViewById(R.id.play_time);
        awaitPlaying(player);
        run(2000);
        // The player opens its source on its own thread, so it may have started before the room's first answers.
        String played = playTime.getText().toString();
        assertTrue(played, played.matches("00:0[2-9]"));

        // Paused, the time stands.
        player.findViewById(R.id.iv_play).performClick();
        run(2000);
        assertEquals(played, TestHost.shown(playTime).getText().toString());

        // Played on past 3 s, the replay's chat shows the lines recorded at 2 s and 3 s.
        player.findViewById(R.id.iv_play).performClick();
        run(1500);
        ListView chat = TestHost.shown((ListView) player.findViewById(R.id.basic_live_plugin_chat_screen));
        // The chat shows its lines at most twice a second by the wall clock.
        for (int i = 0; i < 150 && chat.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            run(100);
        }
        TestHost.png(player, "replay_chat");
        assertFalse("the loading layer covers the replay", player.findViewById(R.id.iv_background).isShown());
        assertEquals(2, chat.getAdapter().getCount());
        TestHost.shown(find(chat, "second line"));
        // The page under the video is dark, so the lines' light words read on it before the video's first frame too.
        Drawable page = ((View) player.findViewById(R.id.swipe_loading).getParent()).getBackground();
        assertTrue("no dark page", page instanceof ColorDrawable && Color.luminance(((ColorDrawable) page).getColor()) < 0.1f);
        // The video takes its frame's size, so it lies over none of the lines.
        Rect line = new Rect();
        Rect frame = new Rect();
        find(chat, "second line").getGlobalVisibleRect(line);
        player.findViewById(R.id.video_textureView).getGlobalVisibleRect(frame);
        assertFalse("the video covers the chat", Rect.intersects(line, frame));
    }

    @Test
    public void likesGoOnAfterTheirBatchRanOutAndThePlayerPaused() throws InterruptedException {
        ValueAnimator.setDurationScale(0);
        String video = "http://127.0.0.1:" + videos.getListeningPort() + "/r1.mp4";
        MobileLiveReplayActivity player = host.open(send("toMobileLiveReplayWithTitle", new Intent().putExtra("replayId", "r1")
                .putExtra("uid", 1001L).putExtra("playurl", video).putExtra("title", "T")));
        answerRecordQuery(video);
        awaitPlaying(player);
        // 30 likes in a 3 s package: two slots, shown within 5 s.
        ((IMobileLiveCoreInner) ICoreManagerBase.getCore(IMobileLiveCore.class)).updateReplayBallotInfo(3, 30, 3);
        run(5000);
        // Paused and played again, the spent batch shows nothing more.
        player.findViewById(R.id.iv_play).performClick();
        player.findViewById(R.id.iv_play).performClick();
        run(1500);
        assertFalse(player.isFinishing());
    }

    @Test
    public void nextVrItemWithoutTrueUidPlaysAlsoAfterThePauseAndTheBackground() throws InterruptedException {
        String video = "http://127.0.0.1:" + videos.getListeningPort() + "/r1.mp4";
        ActivityController<MobileLiveReplayActivity> screen = openReplayScreen(video);
        MobileLiveReplayActivity player = screen.get();
        Map<String, String> first = new HashMap<>();
        first.put("live_id", "r1");
        first.put("video_url", video);
        Map<String, String> next = new HashMap<>();
        next.put("live_id", "r2");
        next.put("video_url", "http://127.0.0.1:" + videos.getListeningPort() + "/r2.mp4");
        next.put("cid", "100");
        next.put("sid", "200");
        next.put("t_begin", "1000000");
        next.put("vr", "1");
        answerRecordQuery(first, next);
        awaitPlaying(player);
        // The first video ends: the next, a VR item that has no true_uid, plays.
        ((ReplayVideoFragment) player.getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component"))
                .onState(new PlayerStatus(6, 1000, 1000));
        for (int i = 0; i < 100 && !served.contains("/r2.mp4"); i++) {
            Thread.sleep(20);
            TestHost.idle(0);
        }
        assertTrue(served.toString(), served.contains("/r2.mp4"));
        // Paused and resumed, it plays on.
        screen.pause();
        run(500);
        screen.resume();
        awaitPlaying(player);
        run(2000);
        TextView playTime = (TextView) player.findViewById(R.id.play_time);
        String played = playTime.getText().toString();
        // Sent to the background and back, it plays on from there.
        screen.pause().stop();
        run(1000);
        screen.restart().resume();
        awaitPlaying(player);
        run(2000);
        assertNotEquals(played, playTime.getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void recreatedReplayPlaysItsListOn() throws InterruptedException {
        String video = "http://127.0.0.1:" + videos.getListeningPort() + "/r1.mp4";
        ActivityController<MobileLiveReplayActivity> screen = openReplayScreen(video);
        answerRecordQuery(video);
        awaitPlaying(screen.get());
        // Made again from its saved state, the replay plays its records on, while the record query is still unanswered.
        screen.recreate();
        awaitPlaying(screen.get());
        run(1000);
        assertFalse(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void vrReplayOnTheServersDistortionBlackListHidesTheVrButton() throws IOException, InterruptedException {
        ValueAnimator.setDurationScale(0);
        // The device has the rotation sensor that the VR button needs.
        Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // The server's room config puts VR replays on the distortion blacklist; the user's login fetches it.
        URI data = URI.create(UrlSettings.DATA_BASE_URL);
        NanoHTTPD server = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return "/bss/config".equals(session.getUri()) && "room".equals(session.getParms().get("min"))
                        ? newFixedLengthResponse("{\"configs\":{\"vrReplayVideoDistortionBlackList\":\"{\\\"switch\\\":1}\"}}")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        };
        server.start();
        try {
            host.close();
            host = new TestHost(42);
            LiveChatFiltrationConfig room = ICoreManagerBase.getCore(IConfigCore.class).getConfig(LiveChatFiltrationConfig.class);
            for (int i = 0; i < 100 && !room.getData().isVrReplayVideoDistortionBlackList; i++) {
                Thread.sleep(20);
                TestHost.idle(20);
            }
        } finally {
            server.stop();
        }
        String video = "http://127.0.0.1:" + videos.getListeningPort() + "/r1.mp4";
        MobileLiveReplayActivity player = host.open(send("toMobileLiveReplayWithTitle", new Intent().putExtra("replayId", "r1")
                .putExtra("uid", 1001L).putExtra("playurl", video).putExtra("title", "T")));
        Map<String, String> record = new HashMap<>();
        record.put("live_id", "r1");
        record.put("video_url", video);
        record.put("vr", "1");
        answerRecordQuery(record);
        awaitPlaying(player);
        assertEquals(View.GONE, player.findViewById(R.id.btn_vr_gravity).getVisibility());
    }

    /** The server's page of a user's replays: count rows, and whether more follow. */
    private static void answerRecordList(final long uid, final int count, final Boolean more) {
        EntCore.SentRequest request = EntCore.getInstance().getSentRequests().get(EntCore.getInstance().getSentRequests().size() - 1);
        EntCore.getInstance().reply(request.context, new MobileLiveProtocol.QueryRecordHistoryRes() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(uid));
                writer.writeUint32(new Uint32(count));
                for (int i = 0; i < count; i++) {
                    Map<String, String> row = new HashMap<>();
                    for (String key : new String[]{"ballot", "viewer", "record_viewer", "t_begin", "t_end", "flag", "vr"}) {
                        row.put(key, "1");
                    }
                    row.put("uid", String.valueOf(uid));
                    row.put("title", "live " + i);
                    row.put("live_id", "r" + i);
                    ProtoMapWriter.writeStringMap(writer, row);
                }
                ProtoMapWriter.writeStringMap(writer, more == null ? new HashMap<String, String>()
                        : java.util.Collections.singletonMap("has_more", more ? "1" : "0"));
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void replayListPagesOnFromWhereItStands() {
        // The anchor looks at the list of his own replays.
        host.close();
        host = new TestHost(1001);
        Intent list = send("toMobileLivePersonalReplayActivity", new Intent().putExtra("uid", 1001L));
        assertEquals(MobileLivePersonalReplayActivity.class.getName(), list.getComponent().getClassName());
        MobileLivePersonalReplayActivity page = host.open(list);
        assertEquals(0, lastSent(MobileLiveProtocol.QueryRecordHistoryReq.class).pageNum.intValue());
        answerRecordList(1001, 10, true);
        TestHost.idle(500);
        // His title bar offers the delete icon, which turns the list to delete mode and offers Cancel.
        assertTrue(RoomLayoutsTest.tap(page.findViewById(R.id.title_rightView_imgdel)));
        assertEquals("Cancel", TestHost.shown((TextView) page.findViewById(R.id.title_rightView_textdel)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(page.findViewById(R.id.title_rightView_textdel)));

        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        // The list takes the page below the title bar; scrolled to its end, it shows the last replay.
        rows.setSelection(rows.getCount() - 1);
        TestHost.idle(100);
        View last = TestHost.shown(rows.getChildAt(rows.getChildCount() - 1));
        assertEquals("live 9", ((TextView) ((ViewGroup) last).getChildAt(1)).getText().toString());
        TestHost.idle(500);
        assertEquals(10, lastSent(MobileLiveProtocol.QueryRecordHistoryReq.class).pageNum.intValue());
    }

    @Test
    public void replayListShowsAPageThatLacksTheMoreFlag() {
        host.close();
        host = new TestHost(1001);
        MobileLivePersonalReplayActivity page = host.open(send("toMobileLivePersonalReplayActivity", new Intent().putExtra("uid", 1001L)));
        answerRecordList(1001, 2, null);
        TestHost.idle(500);
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        assertEquals(2, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void replayLeavePageShowsTheAnchorsFans() {
        EntUserInfo anchor = new EntUserInfo();
        anchor.uid = 1001;
        anchor.userType = 1;
        ((ProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).putProfile(anchor);
        ((ProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).putFansNum(1001, 55);
        // A replay whose record is not found and that came without a video address goes to its leave page.
        MobileLiveReplayActivity player = host.open(send("toMobileLiveReplayWithTitle", new Intent().putExtra("replayId", "r1")
                .putExtra("uid", 1001L).putExtra("title", "T")));
        answerRecordQuery();
        TestHost.idle(500);
        MobileLiveReplayLeaveActivity leave = host.open(Shadows.shadowOf(player).getNextStartedActivity());
        assertEquals("粉丝:55", ((TextView) leave.findViewById(R.id.tv_online_count)).getText().toString());
    }

    @Test
    public void leavePageShowsViewersOrTheError() {
        Intent leave = send("toMobileReplayLeaveWithLandscapeLive", new Intent().putExtra("anchorId", 1001L)
                .putExtra("replayId", "r1").putExtra("guestNum", 7L));
        MobileLiveLeaveActivity page = host.open(leave);
        assertEquals("7", ((TextView) page.findViewById(R.id.live_total_watcher)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.error_status_text).getVisibility());

        Intent failed = send("toMobileReplayLeaveWithLandscapeLive", new Intent().putExtra("anchorId", 1001L)
                .putExtra("guestNum", 7L).putExtra("LeaveType", 11).putExtra("errorMsg", "stream lost"));
        page = host.open(failed);
        TextView error = (TextView) page.findViewById(R.id.error_status_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("stream lost", error.getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.live_total_watcher)).getText().toString());
    }
}
