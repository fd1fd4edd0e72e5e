package com.yy.mobile.ui.mshowlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LiveEventBusHolder;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.jsonp.EntJSONPProtocol;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.mobilelive.MobileLiveType;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveBasicInfoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.PopupDialogComponent;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveActivity;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserCore;
import com.garvato.core.user.UserInfo;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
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

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * R12 MShow live: the host's command opens the preview, which asks for the anchor auth; the auth and the
 * transcoding answers take the singer live in the granted channel; closing the live opens the leave screen and
 * leaves the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveMShowActivityTest {

    private Activity host;
    private ActivityController<MobileLiveMShowActivity> room;

    @Before
    public void startPlugin() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(3003, 3003, "singer", ThirdType.None);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        ICoreManagerBase.getChannelLinkCore().leaveCurrentChannel();
        // The host hands the plug-in the singer's profile.
        UserInfo singer = new UserInfo();
        singer.userId = 3003;
        singer.nickName = "singer";
        ((UserCore) ICoreManagerBase.getCore(IUserCore.class)).putUserInfo(singer);
    }

    @After
    public void leave() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        ICoreManagerBase.getChannelLinkCore().leaveCurrentChannel();
        LiveEventBusHolder.getLiveEventBus().post(camera(3));
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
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
        PluginEntryPoint.INSTANCE.mainEntry(new Intent("START_ACTION_MOBILE_LIVE").putExtra("KEY", "toMobileLiveMShowActivity")
                .putExtra("tid", 61L).putExtra("sid", 62L), host, null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileLiveMShowActivity.class.getName(), opened.getComponent().getClassName());
        room = Robolectric.buildActivity(MobileLiveMShowActivity.class, opened).setup();
        assertNotNull(room.get().mTemplate.getComponent(MobileLiveMShowPreview.class));

        // The media SDK reports the anchor's camera open.
        LiveEventBusHolder.getLiveEventBus().post(camera(1));
        // The preview asks for the auth by itself once it stands, for the descant channel pair.
        EntCore.SentRequest auth = await(from, MobileLiveProtocol.AnchorAuthReq.class);
        final Map<String, String> sent = ((MobileLiveProtocol.AnchorAuthReq) auth.protocol).extendInfo;
        assertEquals("61", sent.get("binding_ch"));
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
        assertEquals(5151L, room.get().getIntent().getLongExtra("channel_sid", 0));
        for (int i = 0; i < 60 && room.get().mTemplate.getComponent(MobileLiveBasicInfoComponent.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The countdown over, the live room's pieces come in.
        assertNotNull(room.get().mTemplate.getComponent(MobileLiveBasicInfoComponent.class));
        assertEquals(MobileLiveType.MOBILE_LIVE_TYPE_MSHOW, ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType());

        // The singer closes the live from the close button's popup; the server confirms the stop.
        MobileLiveBasicInfoComponent info = room.get().mTemplate.getComponent(MobileLiveBasicInfoComponent.class);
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
                for (int i = 0; i < 4; i++) {
                    writer.writeUint32(new Uint32(0));
                }
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
            }
        });
        for (int i = 0; i < 20 && !room.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The leave screen comes up and the room closes, leaving the channel.
        Intent leave = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(MobileLiveLeaveActivity.class.getName(), leave.getComponent().getClassName());
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();
        room = null;
        assertEquals(ChannelState.No_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
        assertEquals(MobileLiveType.NOT_LIVING, ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType());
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
