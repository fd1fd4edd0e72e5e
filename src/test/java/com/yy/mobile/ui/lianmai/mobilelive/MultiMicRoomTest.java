package com.yy.mobile.ui.lianmai.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.micinfo.MicInfoProtocols;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.ent.EntCore;
import com.garvato.core.lianmai.LianmaiProtocols;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.profile.ProfileCore;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserCore;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveVideoComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicFounctionComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicModulComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicProgramInfoFragment;
import com.yy.mobile.ui.lianmai.mobilelive.component.MultiMicOrderComponent;
import com.yy.mobile.ui.mic.MicOrderAdapter;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.pref.PrefUtil;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host's multi-mic command opens the multi-mic room on its channel; its components come in wave by wave
 * until the last one shows, and the guest's settings button opens the settings panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MultiMicRoomTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    private static void shows(Template template, Class<? extends Fragment> component) {
        TestHost.shown(template.getComponent(component).getView());
    }

    @Test
    public void multiMicCommandOpensTheMultiMicRoom() {
        host = new TestHost(1001);
        // A first visit: the room's tip under the template's slide tip, whose words lie clear of its picture and words;
        // the slide tip closes at a tap on its words, then the room's tip at a tap on its own.
        CommonPref.instance().putBoolean(LiveTemplateActivity.SLIDE_TIP_PREF_NAME, false);
        PrefUtil.instance().putBoolean(MobileLiveMultiMicContainer.firstEnterMultiMicTipKey, false);
        PrefUtil.instance().putBoolean(MobileLiveMultiMicContainer.firstEnterMultiMicBigTipKey, false);
        Activity room = host.open(host.command("START_ACTION_MULTI_MIC", "toMobileLiveMultiMicActivity",
                new Intent().putExtra("channel_sid", 61L).putExtra("channel_ssid", 61L)));
        // The preview's close waits hidden until the room places it at the video's corner, not at 0,0 over the header.
        assertFalse(room.findViewById(R.id.preview_video_close).isShown());
        TestHost.idle(4000);
        TestHost.png(room, "multi-mic-tip");
        View tips = TestHost.shown(room.findViewById(R.id.multi_mic_tips));
        assertEquals(room.getWindow().getDecorView().getHeight(), tips.getHeight());
        View picture = TestHost.shown(room.findViewById(R.id.multi_mic_one_by_one_tip));
        View words = TestHost.shown(TestHost.withText(tips, "Tap the video on the right to enlarge it.\nTap here to close."));
        View slideTip = TestHost.shown(room.findViewById(com.garvato.liveapi.R.id.sliding_img_query_tip));
        assertFalse(Rect.intersects(onScreen(picture), onScreen(slideTip)) || Rect.intersects(onScreen(words), onScreen(slideTip)));
        assertTrue(RoomLayoutsTest.tap(slideTip));
        assertTrue(RoomLayoutsTest.tap(words));
        assertFalse(tips.isShown());
        // The first enlarging of the video shows its own tip over the room, closed by its OK.
        assertTrue(RoomLayoutsTest.tap(TestHost.shown(room.findViewById(R.id.live_multi_mic_preview_video))));
        TestHost.png(room, "multi-mic-big-tip");
        View bigTips = TestHost.shown(room.findViewById(R.id.multi_mic_big_tips));
        assertEquals(tips.getHeight(), bigTips.getHeight());
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.ok_text)));
        assertFalse(bigTips.isShown());
        assertEquals(61L, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
        Template multiMic = TemplateManager.getInstance().getTemplate(6);
        assertTrue(multiMic.getRoot().getFragment() instanceof MobileLiveMultiMicContainer);

        shows(multiMic, MobileLiveMultiMicWatchVideoComponent.class);
        shows(multiMic, MobileLiveMultiMicProgramInfoFragment.class);
        shows(multiMic, MultiMicOnlineAudienceComponent.class);
        shows(multiMic, MobileLiveVideoComponent.class);
        shows(multiMic, MobileLiveMultiMicModulComponent.class);
        shows(multiMic, MobileLiveAnchorBasicFunctionComponent.class);

        TestHost.shown(room.findViewById(R.id.iv_setting)).performClick();
        TestHost.idle(500);
        MobileLiveMultiMicFounctionComponent settings = multiMic.getComponent(MobileLiveMultiMicFounctionComponent.class);
        assertTrue(settings.isShowing());
        TestHost.shown(settings.getDialog().findViewById(R.id.camera_switch));
    }

    /** With the rear camera's flash on, the settings panel shows it on, and one tap on it turns it off. */
    @Test
    public void settingsFlashTapTurnsTheFlashOff() {
        Activity room = openRoom();
        ICoreManagerBase.getMobileLiveCore().setFrontCamera(false);
        ICoreManagerBase.getMobileLiveCore().setFlashOn(true);
        TestHost.shown(room.findViewById(R.id.iv_setting)).performClick();
        TestHost.idle(500);
        MobileLiveMultiMicFounctionComponent settings = TemplateManager.getInstance().getTemplate(6).getComponent(MobileLiveMultiMicFounctionComponent.class);
        CheckBox flash = TestHost.shown((CheckBox) settings.getDialog().findViewById(R.id.rl_switch_flash));
        assertTrue(flash.isChecked());
        flash.performClick();
        assertFalse(ICoreManagerBase.getMobileLiveCore().isFlashOn());
    }

    private static Rect onScreen(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    private Activity openRoom() {
        if (host == null) {
            host = new TestHost(1001);
        }
        Activity room = host.open(host.command("START_ACTION_MULTI_MIC", "toMobileLiveMultiMicActivity",
                new Intent().putExtra("channel_sid", 61L).putExtra("channel_ssid", 61L)));
        TestHost.idle(4000);
        return room;
    }

    /**
     * No button or mic card lies over the host's avatar or the channel id at the top left; the follow icon beside
     * a long nick takes its tap.
     */
    @Test
    public void multiMicHeaderStandsClear() {
        host = new TestHost(1001);
        // A user who has seen the room's first-visit tip, which takes the room's taps until closed.
        PrefUtil.instance().putBoolean(MobileLiveMultiMicContainer.firstEnterMultiMicTipKey, true);
        Activity room = openRoom();
        for (int header : new int[]{R.id.img_anchor_head_big, R.id.channel_id}) {
            Rect shown = onScreen(TestHost.shown(room.findViewById(header)));
            for (int over : new int[]{R.id.iv_close_multi_mic, R.id.yiqibo_close_btn, R.id.iv_mic_card}) {
                View view = room.findViewById(over);
                assertFalse(view + " lies over " + room.getResources().getResourceEntryName(header), view.isShown() && Rect.intersects(shown, onScreen(view)));
            }
        }
        // An anchor with a long nick on the mic: the follow icon beside the nick is not under the audience bar, and a tap follows.
        UserInfo anchor = new UserInfo();
        anchor.userId = 8801;
        anchor.nickName = "Alexandrina Whitmore";
        ((UserCore) ICoreManagerBase.getCore(IUserCore.class)).putUserInfo(anchor);
        EntUserInfo profile = new EntUserInfo();
        profile.uid = 8801;
        ((ProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).putProfile(profile);
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(8801, 61, true);
        TestHost.idle(500);
        TestHost.png(room, "multi-mic-long-nick");
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.img_attention_icon)));
        assertTrue(ICoreManagerBase.getCore(ISubscribeCore.class).isSubscribed(8801));
    }

    /**
     * The room's queue, 9101 then 9102, is shown by the audience bar's "more" in the room's own mic-order panel. The
     * user is 9101's co-host (the server's accept notice names 9101 the inviter; both are on the queue), so the room
     * stays open as the queue changes.
     */
    @Test
    public void moreShowsTheRoomsMicQueue() {
        host = new TestHost(1001);
        int sent = EntCore.getInstance().getSentRequests().size();
        EntCore.getInstance().receive(new LianmaiProtocols.LianMaiRes() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (long value : new long[]{0, 9101, 1, 0, 9101, 1001, 61, 61, 0, 0, 0, 0, 1}) {
                    writer.writeUint32(new Uint32(value));
                }
                writer.writeString("");
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(9101, 61, true);
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(1001, 61, true);
        Activity room = openRoom();
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(9102, 61, true);
        EntCore.getInstance().receive(new MicInfoProtocols.MicInfoPush() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(61));
                writer.writeUint32(new Uint32(61));
                writer.writeInt(2);
                writer.writeUint32(new Uint32(9101));
                writer.writeString("Ann");
                writer.writeUint32(new Uint32(9102));
                writer.writeString("Ben");
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(1000);
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : requests.subList(sent, requests.size())) {
            assertFalse("the co-host live ended", request.protocol instanceof MobileLiveProtocol.AnchorStopLiveReq);
        }

        View more = TestHost.shown(room.findViewById(R.id.audience_icon_more));
        more.performClick();
        TestHost.idle(300);
        MultiMicOrderComponent panel = TemplateManager.getInstance().getTemplate(6).getComponent(MultiMicOrderComponent.class);
        assertTrue(panel.isShowing());
        // The panel is a dialog over the room: back closes it, and more opens it again.
        panel.getDialog().onBackPressed();
        TestHost.idle(300);
        assertFalse(panel.isShowing());
        more.performClick();
        TestHost.idle(300);
        assertTrue(panel.isShowing());
        ListView list = TestHost.shown((ListView) panel.getView().findViewById(android.R.id.list));
        // Its rows read across: Ann's name beside her avatar.
        ArrayList<View> names = new ArrayList<>();
        list.findViewsWithText(names, "Ann", View.FIND_VIEWS_WITH_TEXT);
        Rect name = onScreen(TestHost.shown(names.get(0)));
        Rect avatar = onScreen(TestHost.shown(((View) names.get(0).getParent().getParent()).findViewById(R.id.iv_portrait)));
        assertTrue(name.left >= avatar.right && name.top < avatar.bottom && name.bottom > avatar.top);
        List<MicTopInfo> queue = ((MicOrderAdapter) list.getAdapter()).getMicTopList();
        assertEquals(9101L, queue.get(0).uid);
        assertEquals(9102L, queue.get(1).uid);
    }

    /** Exit, confirmed, ends the co-host live through the room's model: once the server answers, the room closes and the channel is left. */
    @Test
    public void confirmedExitLeavesTheChannelAndClosesTheRoom() {
        Activity room = openRoom();
        // A first visit opens with the slide tip, which a closing room would hide instead of closing.
        View tip = room.findViewById(com.garvato.liveapi.R.id.sliding_img_query_tip);
        if (tip != null && tip.isShown()) {
            tip.performClick();
        }
        TestHost.shown(room.findViewById(R.id.btn_exit_portrait)).performClick();
        TestHost.idle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认结束连麦并离开直播间？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        int sent = EntCore.getInstance().getSentRequests().size();
        TextView leave = TestHost.shown((TextView) confirm.findViewById(R.id.btn_ok));
        assertEquals("离开房间", leave.getText().toString());
        leave.performClick();
        TestHost.idle(300);

        EntCore.SentRequest stop = null;
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : requests.subList(sent, requests.size())) {
            stop = request.protocol instanceof MobileLiveProtocol.AnchorStopLiveReq ? request : stop;
        }
        EntCore.getInstance().reply(stop.context, new MobileLiveProtocol.AnchorStopLiveRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int i = 0; i < 4; i++) {
                    writer.writeUint32(new Uint32(0));
                }
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(300);
        assertTrue(room.isFinishing());
        assertEquals(ChannelState.No_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
    }
}
