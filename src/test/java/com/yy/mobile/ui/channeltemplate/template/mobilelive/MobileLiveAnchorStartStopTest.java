package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.CoreEvent;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.jsonp.EntJSONPProtocol;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.MediaCore;
import com.garvato.core.media.VideoCodecType;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveModel;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.mobilelive.MobileLiveProtocols;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiCore;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mediaframework.YYCamera;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.video.camera.EncoderListener;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorSettingPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveBasicInfoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveChangeQualityComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.PopupDialogComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreview;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForShow;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveActivity;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/** The anchor's preview, auth and start, live, then stop, ending on the leave page with its statistics; the anchor's share. */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveAnchorStartStopTest {

    private Activity host;
    private ActivityController<MobileLiveChannelActivity> room;
    private ActivityController<MobileLiveLeaveActivity> leavePage;
    private LiveConfig.Type type;
    private NanoHTTPD photoServer;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    @Before
    public void startPlugin() throws IOException {
        // The photo server of its setting keeps each upload by path.
        final URI photos = URI.create(EnvUriSetting.getServerUrl("photo", null));
        photoServer = new NanoHTTPD(photos.getHost(), photos.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
                    new DataInputStream(session.getInputStream()).readFully(body);
                    uploads.put(session.getUri(), body);
                } catch (IOException | RuntimeException e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
                }
                return newFixedLengthResponse("{}");
            }
        };
        photoServer.start();
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(1001, 1001, "anchor", ThirdType.None);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CoreApiManager.getInstance().putApi(ShareApi.class, new ShareApi());
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        type = ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type;
        LocationCache location = new LocationCache();
        location.province = "P";
        location.city = "C";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(location);
    }

    @After
    public void settle() {
        photoServer.stop();
        if (leavePage != null) {
            leavePage.pause().stop().destroy();
        }
        if (room != null) {
            room.pause().stop().destroy();
        }
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type = type;
        ICoreManagerBase.getMediaCore().setMirror(false);
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anchorGoesLiveFromThePreviewAndStopsOnTheLeavePage() throws Exception {
        Intent command = new Intent("MAIN_ACTIVITY_ON_NEW_INTENT").putExtra("KEY", "toMain")
                .putExtra("EXTRA_START_FROM_ANCHOR_PER", 111);
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        idle(1000);
        Intent opened = shadowOf(host).getNextStartedActivity();
        room = Robolectric.buildActivity(MobileLiveChannelActivity.class, opened).setup();
        idle(1000);
        MobileLiveChannelActivity activity = room.get();
        MobileLivePreview preview = activity.template.getComponent(MobileLivePreview.class);
        assertNotNull(preview);
        View show = null;
        for (android.support.v4.app.Fragment page : preview.getChildFragmentManager().getFragments()) {
            if (page instanceof MobileLivePreviewForShow) {
                show = page.getView();
            }
        }
        // The stored city's light words read on its fill, even over a white camera frame.
        TextView city = (TextView) show.findViewById(R.id.mobilelive_location);
        assertTrue(ColorUtils.calculateContrast(city.getCurrentTextColor(),
                ColorUtils.compositeColors(((GradientDrawable) city.getBackground()).getColor().getDefaultColor(), Color.WHITE)) >= 4.5);

        // The anchor picks a cover: the host's photo page answers with the picture it saved.
        show.findViewById(R.id.layout_cover).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("photoPick", picker.intent.getData().getAuthority());
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.jpg");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(picker.intent, 0, new Intent().putExtra("take_pic_local_path_key", cover.getPath()));
        idle(100);

        int sent = EntCore.getInstance().getSentRequests().size();
        show.findViewById(R.id.start_live).performClick();
        idle(300);
        // The cover goes up with a token of the server, to the photo server; its address goes with the auth.
        EntCore.getInstance().reply(find(sent, MobileLiveProtocol.GetBs2TokenReq.class).context, new MobileLiveProtocol.GetBs2TokenRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(600));
                writer.writeString("token");
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        for (int i = 0; i < 100 && find(sent, MobileLiveProtocol.AnchorAuthReq.class) == null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertArrayEquals(new byte[]{1, 2, 3}, uploads.get(URI.create(EnvUriSetting.getServerUrl("photo", null)).getPath() + "/upload/cover.jpg"));
        EntCore.SentRequest auth = find(sent, MobileLiveProtocol.AnchorAuthReq.class);
        assertNotNull(auth);
        assertEquals(EnvUriSetting.getServerUrl("photo", null) + "/cover.jpg", ((MobileLiveProtocol.AnchorAuthReq) auth.protocol).extendInfo.get("photo"));
        final String stamp = ((MobileLiveProtocol.AnchorAuthReq) auth.protocol).extendInfo.get("timestamp");
        sent = EntCore.getInstance().getSentRequests().size();
        EntCore.getInstance().reply(auth.context, new MobileLiveProtocol.AnchorAuthRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(5000));
                Map<String, String> extend = new HashMap<>();
                extend.put("timestamp", stamp);
                extend.put("programID", "p1");
                ProtoMapWriter.writeStringMap(writer, extend);
                packet.setData(writer.toBytes());
            }
        });
        idle(300);
        EntCore.SentRequest transcode = find(sent, EntJSONPProtocol.MobTranscodeJSONPReq.class);
        assertNotNull(transcode);
        EntJSONPProtocol.MobTranscodeJSONPRsp answer = new EntJSONPProtocol.MobTranscodeJSONPRsp();
        answer.setExtHeader("{\"uri\":\"/mobtranscode/getTranscodeResultMob\",\"data\":{\"code\":{}}}");
        answer.setExtData("{}");
        EntCore.getInstance().reply(transcode.context, answer);
        idle(300);
        // Live: the preview gave way to the room, joined to the channel the auth answered with; after the countdown
        // the live header and bottom bar come.
        assertNull(activity.template.getComponent(MobileLivePreview.class));
        assertEquals(5000, ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid);
        MobileLiveBasicInfoComponent header = null;
        for (int t = 0; t < 3000 && header == null; t += 100) {
            idle(100);
            header = activity.template.getComponent(MobileLiveBasicInfoComponent.class);
        }
        assertNotNull(header);
        MobileLiveAnchorBasicFunctionComponent bottomBar = activity.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class);
        final List<Integer> encoder = new ArrayList<>();
        activity.template.getComponent(MobileLiveBehavior2.class).setEncoderListener(new EncoderListener() {
            @Override
            public void onEncoderStart(int bitrate, int frameRate) {
                encoder.addAll(Arrays.asList(bitrate, frameRate));
            }

            @Override
            public void onEncoderSizeChanged(int width, int height) {
                encoder.addAll(Arrays.asList(width, height));
            }

            @Override
            public void onEncoderStop() {
            }

            @Override
            public void onEncoderReset() {
            }

            @Override
            public void onEncodedFrame(byte[] data, int dataSize, long timeStampMs, long frameSizeBytes, int flags, VideoCodecType codecType) {
            }

            @Override
            public void onEncoderError(String error) {
            }
        });

        // The anchor shares the live while it starts and comes back from the share page. The media core's camera
        // live starts on the front camera all the same (once the media SDK is ready or its retries run out), so the
        // settings' mirror box mirrors it without a camera switch first.
        bottomBar.getView().findViewById(R.id.iv_share).performClick();
        room.pause().stop().restart().resume();
        idle(10000);
        assertTrue(((MediaCore) ICoreManagerBase.getMediaCore()).isStreaming());
        // The room's encoder listener hears the encoder start on the live config: 544x960, 1200K (in bps), 24 fps.
        assertEquals(Arrays.asList(544, 960, 1200000, 24), encoder);
        // The header counts the channel's users: the anchor alone.
        assertEquals("1在线", ((TextView) header.getView().findViewById(R.id.tv_online_count)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(activity.findViewById(R.id.iv_setting)));
        View settings = RoomLayoutsTest.find(activity.getSupportFragmentManager(), MobileLiveAnchorSettingPopupComponent.class).getView();
        assertTrue(RoomLayoutsTest.tap(settings.findViewById(R.id.rl_switch_mirror_image)));
        assertTrue(ICoreManagerBase.getMediaCore().isMirrored());
        // The quality popup's third choice (super) sets the media core's level 3 of 1-3.
        assertTrue(RoomLayoutsTest.tap(settings.findViewById(R.id.rl_switch_hd)));
        idle(200);
        assertTrue(RoomLayoutsTest.tap(RoomLayoutsTest.find(activity.getSupportFragmentManager(), MobileLiveChangeQualityComponent.class).getView().findViewById(3)));
        assertEquals(3, ((MediaCore) ICoreManagerBase.getMediaCore()).getLiveVideoQuality());
        activity.onBackPressed();
        idle(200);

        // The anchor closes the live from the leave popup of the live room's close button.
        header.getView().findViewById(R.id.iv_close).performClick();
        idle(200);
        PopupDialogComponent popup = (PopupDialogComponent) header.getChildFragmentManager()
                .findFragmentByTag("Personal_Info_Popup_-Fragment");
        sent = EntCore.getInstance().getSentRequests().size();
        // It asks in words, and its stop button takes a tap.
        assertEquals("Stop the live?", ((TextView) popup.getView().findViewById(R.id.title_msg)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(popup.getView().findViewById(R.id.live_close)));
        idle(200);
        EntCore.SentRequest stop = find(sent, MobileLiveProtocol.AnchorStopLiveReq.class);
        assertNotNull(stop);
        EntCore.getInstance().reply(stop.context, new MobileLiveProtocol.AnchorStopLiveRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(600));
                writer.writeUint32(new Uint32(12));
                writer.writeUint32(new Uint32(37));
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        idle(200);

        Intent leave = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileLiveLeaveActivity.class.getName(), leave.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        leavePage = Robolectric.buildActivity(MobileLiveLeaveActivity.class, leave).setup();
        idle(200);
        assertEquals("37", ((TextView) leavePage.get().findViewById(R.id.live_total_watcher)).getText().toString());
        // Its title says in words that the live ended.
        assertEquals("Live ended", ((TextView) leavePage.get().findViewById(R.id.mobile_live_end_text)).getText().toString());
        // Each button it shows lies whole on the screen, down to the last.
        for (int id : new int[]{R.id.share_btn, R.id.back_homepage, R.id.mobile_live_leave_watch_replay_layout, R.id.btn_mobile_live_return_page}) {
            View button = leavePage.get().findViewById(id);
            Rect seen = new Rect();
            assertTrue(!button.isShown() || button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight());
        }

        // Closing the room ends its live model, so the next live gets a fresh one that hears the cores again.
        IMobileLiveModel ended = MobileLiveModelManager.getInstance().getModel();
        room.pause().stop().destroy();
        opened.putExtra("is_preview_mode", false).putExtra("channel_sid", 5000L);
        room = Robolectric.buildActivity(MobileLiveChannelActivity.class, opened).setup();
        idle(300);
        assertNotNull(MobileLiveModelManager.getInstance().getModel());
        assertNotSame(ended, MobileLiveModelManager.getInstance().getModel());
    }

    /** In the live room the anchor's share button hands the live's link to the host's share page, marked with the platform. */
    @Test
    public void anchorSharesTheLive() {
        Intent command = new Intent("START_ACTION_LIVE_ROOM").putExtra("KEY", "toMobileLiveWithCidAndCtype")
                .putExtra("cid", 100L).putExtra("sid", 100L);
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        idle(1000);
        room = Robolectric.buildActivity(MobileLiveChannelActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        idle(1000);
        MobileLiveAnchorBasicFunctionComponent bottomBar = room.get().template.getComponent(MobileLiveAnchorBasicFunctionComponent.class);
        bottomBar.getView().findViewById(R.id.iv_share).performClick();
        idle(100);
        Intent share = shadowOf(room.get()).getNextStartedActivity();
        assertEquals("share", share.getData().getAuthority());
        assertTrue(share.getData().getQueryParameter("url").contains("&platform=0&config_id="));
    }

    /** The anchor's room opened by channel id, once left for another app, tells in a notification that the live goes on. */
    @Test
    public void anchorLeavingTheRoomIsToldTheLiveGoesOn() {
        openRoomByChannel();
        room.pause().stop();
        idle(1000);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        room.start().resume();
    }

    /** As a happy-basketball match joins the two streams, the anchor's back camera turns to the front. */
    @Test
    public void basketballMatchTurnsTheCameraToTheFront() {
        openRoomByChannel();
        if (YYCamera.getInstance().isCameraFront2()) {
            ICoreManagerBase.getMediaCore().switchCamera(false);
        }
        ITransChannelLianMaiCore match = ICoreManagerBase.getCore(ITransChannelLianMaiCore.class);
        match.startTransChannelLianMaiMatching(1, 0, 0, 0);
        ICoreManagerBase.notifyClients(ILianMaiClient.class, "onEstablishTransChannelStreamBefore");
        match.exitTransChannelLianMaiMatching(1, 0, 0, 0);
        assertTrue(YYCamera.getInstance().isCameraFront2());
        assertTrue(ICoreManagerBase.getMediaCore().isFrontCamera());
    }

    /** The anchor opens the leave popup and goes on: the popup shows the server's hint, and the live keeps its state. */
    @Test
    public void anchorGoingOnFromTheLeavePopupKeepsTheLive() {
        openRoomByChannel();
        MobileLiveBasicInfoComponent header = room.get().template.getComponent(MobileLiveBasicInfoComponent.class);
        int sent = EntCore.getInstance().getSentRequests().size();
        header.getView().findViewById(R.id.iv_close).performClick();
        idle(200);
        PopupDialogComponent popup = (PopupDialogComponent) header.getChildFragmentManager()
                .findFragmentByTag("Personal_Info_Popup_-Fragment");
        EntCore.getInstance().reply(find(sent, MobileLiveProtocols.QueryLiveOverHintReq.class).context, new MobileLiveProtocols.QueryLiveOverHintRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeString("Your fans are watching");
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        idle(200);
        assertEquals("Your fans are watching", ((TextView) popup.getView().findViewById(R.id.hint_msg)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(popup.getView().findViewById(R.id.live_continue)));
        idle(200);
        IMobileLiveCore live = ICoreManagerBase.getCore(IMobileLiveCore.class);
        assertEquals(1001, live.getMobileLiveInfo().anchorUid);
        assertEquals(MobileLiveType.MOBILE_LIVE_TYPE_NORMAL, live.getLiveType());
    }

    public static class StopListener {
        final List<Integer> reasons = new ArrayList<>();

        @CoreEvent(coreClientClass = IMobileLiveClient.class)
        public void mobileLiveStopped(int reason, String hint, long ballot, long openTime, long flowers, Map<String, String> extra) {
            reasons.add(reason);
        }
    }

    /** A live that the anchor's phone call stopped is told stopped once: closing the room after it tells no second stop. */
    @Test
    public void liveStoppedByACallIsToldStoppedOnce() throws Exception {
        openRoomByChannel();
        StopListener listener = new StopListener();
        ICoreManagerBase.addClient(listener);
        try {
            int sent = EntCore.getInstance().getSentRequests().size();
            TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            idle(200);
            EntCore.getInstance().reply(find(sent, MobileLiveProtocol.AnchorStopLiveReq.class).context, new MobileLiveProtocol.AnchorStopLiveRsp() {
                @Override
                public void encode(ProtoPacket packet) {
                    ProtoWriter writer = new ProtoWriter();
                    for (int value : new int[]{0, 600, 12, 37}) {
                        writer.writeUint32(new Uint32(value));
                    }
                    ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                    packet.setData(writer.toBytes());
                }
            });
            idle(6000);
            TaskScheduler.getInstance().awaitDue();
            room.pause().stop().destroy();
            room = null;
            idle(6000);
            TaskScheduler.getInstance().awaitDue();
            idle(200);
            assertEquals(Arrays.asList(19), listener.reasons);
        } finally {
            ICoreManagerBase.removeClient(listener);
        }
    }

    /** Closing the room of a live with no stop asked tells no stop afterwards, which would end the next live. */
    @Test
    public void closedRoomTellsNoStopLater() throws Exception {
        openRoomByChannel();
        StopListener listener = new StopListener();
        ICoreManagerBase.addClient(listener);
        try {
            room.pause().stop().destroy();
            room = null;
            idle(6000);
            TaskScheduler.getInstance().awaitDue();
            idle(200);
            assertEquals(new ArrayList<Integer>(), listener.reasons);
        } finally {
            ICoreManagerBase.removeClient(listener);
        }
    }

    /** Opens the anchor's room by channel id 100 as the host's command does. */
    private void openRoomByChannel() {
        PluginEntryPoint.INSTANCE.mainEntry(new Intent("START_ACTION_LIVE_ROOM").putExtra("KEY", "toMobileLiveWithCidAndCtype")
                .putExtra("cid", 100L).putExtra("sid", 100L), host, null);
        idle(1000);
        room = Robolectric.buildActivity(MobileLiveChannelActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        idle(1000);
    }

    private static EntCore.SentRequest find(int from, Class<?> type) {
        List<EntCore.SentRequest> all = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : all.subList(from, all.size())) {
            if (type.isInstance(request.protocol)) {
                return request;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
