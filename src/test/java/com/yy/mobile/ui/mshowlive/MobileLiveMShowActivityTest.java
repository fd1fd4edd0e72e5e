package com.yy.mobile.ui.mshowlive;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LiveEventBusHolder;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.jsonp.EntJSONPProtocol;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.mobilelive.MobileLiveProtocols;
import com.garvato.core.mobilelive.MobileLiveType;
import com.yy.mediaframework.YYCamera;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveBasicInfoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.PopupDialogComponent;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveActivity;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.mshowlive.mobilelive.MobileLiveMShowPreview;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MShow live: the host's command opens the preview, which asks for the anchor auth; the auth and the
 * transcoding answers take the singer live in the granted channel; closing the live opens the leave screen, which
 * shows the live's time, fans and diamonds, and leaves the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MobileLiveMShowActivityTest {

    private TestHost host;
    private ActivityController<MobileLiveMShowActivity> controller;

    @Before
    public void startPlugin() {
        host = new TestHost(3003);
    }

    @After
    public void leave() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LiveEventBusHolder.getLiveEventBus().post(camera(3));
        host.close();
    }

    private static StreamInfo camera(int state) {
        StreamInfo camera = new StreamInfo();
        camera.streamId = 3003;
        camera.state = state;
        camera.cameraState = 1;
        return camera;
    }

    private <T> EntCore.SentRequest await(int from, Class<T> type) {
        for (int i = 0; i < 30; i++) {
            List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
            for (EntCore.SentRequest request : sent.subList(from, sent.size())) {
                if (type.isInstance(request.protocol)) {
                    return request;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    @Test
    public void previewAuthLiveThenLeave() {
        int from = EntCore.getInstance().getSentRequests().size();
        Intent opened = host.command("START_ACTION_MOBILE_LIVE", "toMobileLiveMShowActivity",
                new Intent().putExtra("tid", 61L).putExtra("sid", 62L));
        assertEquals(MobileLiveMShowActivity.class.getName(), opened.getComponent().getClassName());
        // Built here rather than by the host, so that the room can be destroyed once it has finished.
        controller = Robolectric.buildActivity(MobileLiveMShowActivity.class, opened).setup();
        MobileLiveMShowActivity room = controller.get();
        assertNotNull(room.mTemplate.getComponent(MobileLiveMShowPreview.class));
        // The preview shows the title input with its hint and the start button with its word, uncovered.
        TestHost.idle(100);
        assertEquals("Title", TestHost.shown((TextView) room.findViewById(R.id.title_input)).getHint().toString());
        assertEquals(room.getString(R.string.mobile_cba_live_open), ((TextView) room.findViewById(R.id.start_live)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.start_live)));

        // The media SDK reports the anchor's camera open.
        LiveEventBusHolder.getLiveEventBus().post(camera(1));
        // The preview asks for the auth by itself once it stands, for the descant channel pair.
        EntCore.SentRequest auth = await(from, MobileLiveProtocol.AnchorAuthReq.class);
        // The countdown runs in the middle of the screen.
        Rect count = new Rect();
        TestHost.shown(room.findViewById(R.id.count_down)).getGlobalVisibleRect(count);
        assertEquals(room.getWindow().getDecorView().getWidth() / 2, count.centerX());
        final Map<String, String> sent = ((MobileLiveProtocol.AnchorAuthReq) auth.protocol).extendInfo;
        assertEquals("61", sent.get("binding_ch"));
        // The host handed over no profile: the default title is made from the logged-in account's name.
        assertEquals("user3003解说CBA", ((MobileLiveProtocol.AnchorAuthReq) auth.protocol).title);
        EntCore.getInstance().reply(auth.context, new Answer(MobileLiveProtocol.AnchorAuthRsp.SERVICE_ID,
                MobileLiveProtocol.AnchorAuthRsp.COMMAND_ID) {
            @Override
            void write(ProtoWriter writer) {
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(5151));
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("timestamp", sent.get("timestamp")));
            }
        });
        // The transcoding server answers the live's outputs; then the anchor goes live in the granted channel.
        EntCore.SentRequest transcode = await(from, EntJSONPProtocol.MobTranscodeJSONPReq.class);
        EntJSONPProtocol.MobTranscodeJSONPRsp outputs = new EntJSONPProtocol.MobTranscodeJSONPRsp();
        outputs.setExtHeader("{\"uri\":\"/mobtranscode/getTranscodeResultMob\",\"data\":{\"code\":{\"1\":{\"width\":640,\"height\":360}}}}");
        EntCore.getInstance().reply(transcode.context, outputs);
        for (int i = 0; i < 20 && ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.In_Channel; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(ChannelState.In_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
        assertEquals(5151L, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
        assertEquals(5151L, room.getIntent().getLongExtra("channel_sid", 0));
        for (int i = 0; i < 60 && room.mTemplate.getComponent(MobileLiveBasicInfoComponent.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The countdown over, the live room's pieces come in.
        assertNotNull(room.mTemplate.getComponent(MobileLiveBasicInfoComponent.class));
        assertEquals(MobileLiveType.MOBILE_LIVE_TYPE_MSHOW, ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType());

        // The singer closes the live from the close button's popup; the server confirms the stop.
        MobileLiveBasicInfoComponent info = room.mTemplate.getComponent(MobileLiveBasicInfoComponent.class);
        info.getView().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupDialogComponent popup = (PopupDialogComponent) info.getChildFragmentManager()
                .findFragmentByTag("Personal_Info_Popup_-Fragment");
        int closed = EntCore.getInstance().getSentRequests().size();
        popup.getView().findViewById(R.id.live_close).performClick();
        EntCore.SentRequest stop = await(closed, MobileLiveProtocol.AnchorStopLiveReq.class);
        EntCore.getInstance().reply(stop.context, new Answer(MobileLiveProtocol.AnchorStopLiveRsp.SERVICE_ID,
                MobileLiveProtocol.AnchorStopLiveRsp.COMMAND_ID) {
            @Override
            void write(ProtoWriter writer) {
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(600));
                writer.writeUint32(new Uint32(12));
                writer.writeUint32(new Uint32(37));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
            }
        });
        for (int i = 0; i < 20 && !room.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The leave screen comes up and the room closes, leaving the channel.
        Intent leave = shadowOf(room).getNextStartedActivity();
        assertEquals(MobileLiveLeaveActivity.class.getName(), leave.getComponent().getClassName());
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(ChannelState.No_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
        assertEquals(MobileLiveType.NOT_LIVING, ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType());

        // The leave page shows the live's time and asks for its achievement, whose answer brings fans and diamonds.
        closed = EntCore.getInstance().getSentRequests().size();
        MobileLiveLeaveActivity page = host.open(leave);
        assertEquals("00:10:00", TestHost.shown((TextView) page.findViewById(R.id.live_total_time)).getText().toString());
        EntCore.SentRequest achievement = await(closed, MobileLiveProtocols.QueryLiveAchievementReq.class);
        assertEquals("user3003", ((MobileLiveProtocols.QueryLiveAchievementReq) achievement.protocol).extend.get("nickName"));
        EntCore.getInstance().reply(achievement.context, new Answer(MobileLiveProtocols.ServiceIds.LIVE_SERVICE_ID,
                MobileLiveProtocols.UriIds.ACHIEVEMENT_RSP_URI) {
            @Override
            void write(ProtoWriter writer) {
                writer.writeUint32(new Uint32(660));
                writer.writeUint32(new Uint32(40));
                writer.writeInt(5);
                writer.writeInt(9);
                writer.writeUint32(new Uint32(3));
                writer.writeString("");
                writer.writeString("");
                writer.writeString("");
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
            }
        });
        TestHost.idle(200);
        assertEquals("00:11:00", TestHost.shown((TextView) page.findViewById(R.id.live_total_time)).getText().toString());
        assertEquals("5", TestHost.shown((TextView) page.findViewById(R.id.live_increased_fans)).getText().toString());
        assertEquals("9", TestHost.shown((TextView) page.findViewById(R.id.live_blue_diamond)).getText().toString());
    }

    /** An auth answer that the singer is under age: the dialog's OK button reads Verify and opens the certificate page. */
    @Test
    public void underageAuthOffersVerifyOnItsOkButton() {
        int from = EntCore.getInstance().getSentRequests().size();
        Intent opened = host.command("START_ACTION_MOBILE_LIVE", "toMobileLiveMShowActivity",
                new Intent().putExtra("tid", 61L).putExtra("sid", 62L));
        controller = Robolectric.buildActivity(MobileLiveMShowActivity.class, opened).setup();
        assertTrue(RoomLayoutsTest.tap(controller.get().findViewById(R.id.start_live)));
        LiveEventBusHolder.getLiveEventBus().post(camera(1));
        EntCore.SentRequest auth = await(from, MobileLiveProtocol.AnchorAuthReq.class);
        final String stamp = ((MobileLiveProtocol.AnchorAuthReq) auth.protocol).extendInfo.get("timestamp");
        EntCore.getInstance().reply(auth.context, new Answer(MobileLiveProtocol.AnchorAuthRsp.SERVICE_ID,
                MobileLiveProtocol.AnchorAuthRsp.COMMAND_ID) {
            @Override
            void write(ProtoWriter writer) {
                writer.writeUint32(new Uint32(111));
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("timestamp", stamp));
            }
        });
        TestHost.idle(200);
        TextView ok = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertEquals(controller.get().getString(R.string.mobile_live_auth_underage_realname_ok), ok.getText().toString());
        ok.performClick();
        assertEquals("underageCertificate", shadowOf(controller.get()).getNextStartedActivity().getData().getAuthority());
    }

    /** The preview's camera switch, tapped before the live starts, turns the camera to the back. */
    @Test
    public void previewCameraSwitchTurnsTheCamera() {
        Intent opened = host.command("START_ACTION_MOBILE_LIVE", "toMobileLiveMShowActivity",
                new Intent().putExtra("tid", 61L).putExtra("sid", 62L));
        controller = Robolectric.buildActivity(MobileLiveMShowActivity.class, opened).setup();
        boolean front = YYCamera.getInstance().isCameraFront2();
        assertTrue(RoomLayoutsTest.tap(controller.get().findViewById(R.id.camera_switch)));
        assertEquals(!front, YYCamera.getInstance().isCameraFront2());
        assertFalse(ICoreManagerBase.getMediaCore().isFrontCamera());
    }

    /** Started live in its channel, the singer who leaves the screen gets the live's notification, gone on return. */
    @Test
    public void liveStartedInItsChannelNotifiesWhileAway() {
        Intent live = new Intent(RuntimeEnvironment.getApplication(), MobileLiveMShowActivity.class)
                .putExtra(MobileLiveMShowTemplateActivity.EXTRA_PREVIEW_MODE, false)
                .putExtra(MobileLiveMShowTemplateActivity.EXTRA_CHANNEL_SID, 5151L)
                .putExtra(MobileLiveMShowActivity.EXTRA_ANCHOR_ID, 3003L);
        controller = Robolectric.buildActivity(MobileLiveMShowActivity.class, live).setup();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        controller.pause().stop();
        TestHost.idle(600);
        assertEquals(1, shadowOf(notifications).size());
        controller.restart().resume();
        assertEquals(0, shadowOf(notifications).size());
    }

    /** A server message written field by field. */
    private abstract static class Answer implements IEntProtocol {
        private final Uint32 service;
        private final Uint32 command;

        Answer(Uint32 service, Uint32 command) {
            this.service = service;
            this.command = command;
        }

        abstract void write(ProtoWriter writer);

        @Override
        public Uint32 getServiceId() {
            return service;
        }

        @Override
        public Uint32 getCommandId() {
            return command;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            write(writer);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }
}
