package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.UrlSettings;
import com.garvato.core.doubledevice.OpenLiveFilter;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.PMobcli;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.lianmai.LianmaiProtocols;
import com.garvato.core.mobilelive.BeautyFilterCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserCore;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.bizmodel.userinfo.RolerItem;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponentTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.DoubleDeviceOpenLiveConnectionPanelComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MicOnlineAnchorViewPagerComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorSettingPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveFilterSelectComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoAcceptComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoConnectingComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoEntryComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoInvitePageComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreview;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForShow;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChannelRolersEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MaixuEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SetChannelTextEvent;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.RtmpClientStatusInfo;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint8;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/** Anchor broadcast: the host's "start live" command opens the anchor's room at its preview; a live room shows the live pieces. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MobileLiveChannelActivityTest {

    private TestHost host;

    @After
    public void settle() {
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(null);
        host.close();
    }

    private MobileLiveChannelActivity openAnchorRoom(String action, String key, Intent extras) {
        Intent opened = host.command(action, key, extras);
        assertEquals(MobileLiveChannelActivity.class.getName(), opened.getComponent().getClassName());
        return host.open(opened);
    }

    private static TextView previewLocation(MobileLivePreview preview) {
        for (Fragment page : preview.getChildFragmentManager().getFragments()) {
            if (page instanceof MobileLivePreviewForShow) {
                return (TextView) page.getView().findViewById(R.id.mobilelive_location);
            }
        }
        throw new AssertionError("no preview page");
    }

    /** The preview opens with the host's stored city, and on a host that has stored none, without one. */
    @Test
    public void anchorCommandOpensThePreviewWithOrWithoutAStoredLocation() {
        host = new TestHost(1001);
        Intent anchor = new Intent().putExtra("EXTRA_START_FROM_ANCHOR_PER", 111);
        MobileLiveChannelActivity room = openAnchorRoom("MAIN_ACTIVITY_ON_NEW_INTENT", "open", anchor);
        assertNull(room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class));
        assertEquals("", previewLocation(room.template.getComponent(MobileLivePreview.class)).getText().toString());
        host.close();

        LocationCache location = new LocationCache();
        location.province = "P";
        location.city = "C";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(location);
        host = new TestHost(1001);
        room = openAnchorRoom("START_ACTION_MOBILE_LIVE", "toCameraPerviewActivity", null);
        TextView located = previewLocation(room.template.getComponent(MobileLivePreview.class));
        assertEquals("C", located.getText().toString());
        // The title's hint reads on its field over the dark camera preview.
        TextView title = TestHost.shown((TextView) ((View) located.getParent()).findViewById(R.id.title_input));
        assertTrue(ColorUtils.calculateContrast(title.getCurrentHintTextColor(), ((ColorDrawable) title.getBackground()).getColor()) >= 3);
    }

    private MobileLiveChannelActivity openLiveRoom() {
        host = new TestHost(1001);
        return openAnchorRoom("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L));
    }

    /** The live room's beauty button opens the beauty panel; its filter and beauty choices reach the camera's filters. */
    @Test
    public void liveRoomBeautyPanelChoicesReachTheFilters() {
        MobileLiveChannelActivity room = openLiveRoom();
        assertNull(room.template.getComponent(MobileLivePreview.class));
        View bar = room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class).getView();
        View beauty = bar.findViewById(R.id.iv_switch_beauty);
        assertEquals(View.VISIBLE, beauty.getVisibility());
        beauty.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.mobile_live_popup_beauty).performClick();
        TestHost.idle(300);

        MobileLiveFilterSelectComponent panel = (MobileLiveFilterSelectComponent) room.getSupportFragmentManager()
                .findFragmentByTag(MobileLiveFilterSelectComponent.class.getName());
        TestHost.shown(panel.getView());
        ViewGroup filters = (ViewGroup) ((ViewGroup) panel.getView().findViewById(R.id.mobile_live_filter_list)).getChildAt(0);
        // A filter takes a tap, its name reads on the chosen mark, and the beauty slider shows below the row.
        assertTrue(RoomLayoutsTest.tap(filters.getChildAt(2)));
        TextView chosen = (TextView) filters.getChildAt(2).findViewById(R.id.filter_item_text);
        View mark = filters.getChildAt(2).findViewById(R.id.filter_item_icon_select);
        assertTrue(ColorUtils.calculateContrast(chosen.getCurrentTextColor(), ((ColorDrawable) mark.getBackground()).getColor()) >= 3);
        SeekBar level = (SeekBar) panel.getView().findViewById(R.id.sb_beauty_adjust);
        assertTrue(RoomLayoutsTest.tap(level));
        float x = level.getPaddingLeft() + (level.getWidth() - level.getPaddingLeft() - level.getPaddingRight()) * 0.33f + 1;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            level.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, level.getHeight() / 2f, 0));
        }
        TestHost.idle(100);
        BeautyFilterCore core = ICoreManagerBase.getCore(BeautyFilterCore.class);
        assertEquals(2, core.getEffectTableIndex());
        assertEquals(33, core.getBeautyParam());
    }

    /**
     * In the settings panel each entry's caption shows whole, broken only between words; once the camera is turned
     * to the front, the mirror box mirrors it in the media core.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsMirrorBoxMirrorsTheFrontCamera() {
        MobileLiveChannelActivity room = openLiveRoom();
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_setting)));
        View panel = RoomLayoutsTest.find(room.getSupportFragmentManager(), MobileLiveAnchorSettingPopupComponent.class).getView();
        for (int entry : new int[]{R.id.bt_change_orientation, R.id.rl_bonus_entry, R.id.rl_switch_invite, R.id.rl_switch_hd,
                R.id.rl_switch_flash, R.id.bt_private_chat, R.id.rl_switch_forbid_message, R.id.rl_btn_switch_camera}) {
            TextView caption = TestHost.shown((TextView) panel.findViewById(entry));
            Rect seen = new Rect();
            caption.getGlobalVisibleRect(seen);
            assertEquals(caption.getText() + " cut", caption.getHeight(), seen.height());
            for (int line = 0; line < caption.getLineCount() - 1; line++) {
                assertEquals(caption.getText() + " broken", ' ', caption.getText().charAt(caption.getLayout().getLineEnd(line) - 1));
            }
        }
        assertTrue(RoomLayoutsTest.tap(panel.findViewById(R.id.rl_btn_switch_camera)));
        CheckBox mirror = (CheckBox) panel.findViewById(R.id.rl_switch_mirror_image);
        assertTrue(RoomLayoutsTest.tap(mirror));
        assertTrue(ICoreManagerBase.getMediaCore().isMirrored());
        assertTrue(mirror.isChecked());
    }

    /**
     * While the anchor's live runs, the card of a viewer whose name the anchor taps in the chat names him and
     * sends the co-host invite once co-hosting is on in the room.
     */
    @Test
    public void viewerCardOffersTheCoHostInviteWhileLive() throws InterruptedException {
        host = new TestHost(1001);
        // The room's sub-channel is the one the chat helper's line is sent to.
        MobileLiveChannelActivity room = openAnchorRoom("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 200L).putExtra("sid", 200L));
        // The anchor on the mic, with his owner role, as the channel pushes them.
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUser(200, true);
        YyLiveSdk.INSTANCE.post(new ChannelRolersEvent(200, 1001, Collections.singletonList(new RolerItem(200, 255))));
        PersonalInfoPopupComponentTest.userInChannel(7, "seven");
        View card = PersonalInfoPopupComponentTest.openCardFromChat(room, 7, "seven");
        // The line's words, in the line's own colour, stand out from the live room's black video.
        TextView line = (TextView) TestHost.withText(room.findViewById(R.id.basic_live_plugin_chat_screen), "seven hi all");
        assertTrue(Color.luminance(line.getCurrentTextColor()) > 0.5f);
        // The card names the viewer, as the user core answers for him.
        assertEquals("seven", TestHost.shown((TextView) card.findViewById(R.id.nameTxt)).getText().toString());
        // The enabled invite reads on the white card: dark enough for a contrast of at least 4.5.
        assertTrue(Color.luminance(TestHost.<TextView>shown(card.findViewById(R.id.personal_info_lianmai)).getCurrentTextColor()) < 0.18f);
        // The co-host service's answer to the room's auth query turns co-hosting on: the card's Co-host then sends the invite.
        LianmaiProtocols.QueryLianmaiAuthExReq asked = null;
        for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
            asked = request.protocol instanceof LianmaiProtocols.QueryLianmaiAuthExReq ? (LianmaiProtocols.QueryLianmaiAuthExReq) request.protocol : asked;
        }
        ProtoWriter auth = new ProtoWriter();
        for (Uint32 value : new Uint32[]{new Uint32(0), new Uint32(1001), new Uint32(1001), asked.tcid, asked.scid}) {
            auth.writeUint32(value);
        }
        ProtoMapWriter.writeStringMap(auth, Collections.singletonMap("checkAnchorAuthResult", "0"));
        receive(LianmaiProtocols.LianmaiServices.lianmaiServiceId, LianmaiProtocols.LianmaiCommands.queryAuthExRespUri, auth);
        int before = EntCore.getInstance().getSentRequests().size();
        assertTrue(RoomLayoutsTest.tap(card.findViewById(R.id.personal_info_lianmai_layout)));
        assertTrue(RoomLayoutsTest.sentSince(before, LianmaiProtocols.LianMaiReq.class));
    }

    /** The co-host service's message of that command, as the server sends it. */
    private static void receive(Uint32 command, ProtoWriter body) {
        receive(TransChannelLianMaiProtocols.LianMaiServiceIds.TRANS_CHANNEL_LIANMAI, command, body);
    }

    /** The service's message of that command, as the server sends it. */
    private static void receive(Uint32 service, Uint32 command, ProtoWriter body) {
        PMobcli.MobPacket message = new PMobcli.MobPacket();
        message.serviceId = service;
        message.commandId = command;
        message.payload = body.toBytes();
        ProtoPacket packet = new ProtoPacket();
        message.encode(packet);
        EntCore.getInstance().receive(packet.getData());
        TestHost.idle(300);
    }

    /** While the anchor's live runs, another anchor's pushed invitation shows its tip and the accept popup; accepting joins the two. */
    @Test
    public void pushedInviteShowsTheAcceptPopupWhileLive() {
        MobileLiveChannelActivity room = openLiveRoom();
        UserInfo inviterProfile = new UserInfo();
        inviterProfile.userId = 7007;
        inviterProfile.nickName = "Ivy";
        ((UserCore) ICoreManagerBase.getCore(IUserCore.class)).putUserInfo(inviterProfile);
        ProtoWriter body = new ProtoWriter();
        body.writeUint32(new Uint32(TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_2));
        body.writeString("s1");
        body.writeUint32(new Uint32(7007));
        body.writeUint32(new Uint32(3001));
        body.writeUint32(new Uint32(3002));
        body.writeUint32(new Uint32(4));
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());
        receive(TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_NOTIFY, body);
        View accept = TestHost.shown(room.template.getComponent(MobileLiveYiQiBoAcceptComponent.class).getView());
        // The popup names the inviter, from the host's profile of the inviter.
        assertEquals("Ivy", TestHost.shown((TextView) accept.findViewById(R.id.yiqibo_accept_target_name)).getText().toString());
        // The invitation's tip names the inviter beside a small portrait, below the room's header.
        View tip = (View) TestHost.shown(TestHost.withText(room.findViewById(R.id.yiqibo_tips), "Ivy")).getParent();
        Rect portrait = new Rect();
        Rect head = new Rect();
        TestHost.shown(tip.findViewById(R.id.ivPortrait)).getGlobalVisibleRect(portrait);
        room.findViewById(R.id.rl_head_info).getGlobalVisibleRect(head);
        assertTrue(portrait + " " + head, portrait.top > head.bottom && portrait.width() < tip.getWidth() / 4);

        // Accepting answers the inviter, in the inviter's channel; the inviter's stream then comes into the co-host window.
        assertTrue(RoomLayoutsTest.tap(accept.findViewById(R.id.yiqibo_accept_btn)));
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        TransChannelLianMaiProtocols.LianMaiReq answer = null;
        for (EntCore.SentRequest request : sent) {
            answer = request.protocol instanceof TransChannelLianMaiProtocols.LianMaiReq ? (TransChannelLianMaiProtocols.LianMaiReq) request.protocol : answer;
        }
        assertEquals(TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_4, answer.operation.intValue());
        assertEquals(7007, answer.targetUid.longValue());
        assertEquals(3001, answer.targetTopCid.longValue());
        assertEquals(3002, answer.targetSubCid.longValue());
        StreamInfo inviter = new StreamInfo();
        inviter.state = 1;
        inviter.streamType = 1;
        inviter.streamId = 77;
        inviter.uid = 7007;
        inviter.streamKey = 100L << 32;
        MediaEngine.Instance.getInstance().post(inviter);
        TestHost.idle(500);
        TestHost.shown(room.findViewById(R.id.trans_liveroom_lianmai_video2));
        TestHost.shown(room.template.getComponent(MobileLiveMultiMicWatchVideoComponent.class).getView());
        // The co-host lists open over the room: their tabs read as words, and the audience tab turns to its page.
        DialogFragment lists = RoomLayoutsTest.find(room.getSupportFragmentManager(), MicOnlineAnchorViewPagerComponent.class);
        assertTrue(RoomLayoutsTest.tap(TestHost.withText(lists.getView(), "Audience")));
        assertEquals(1, ((ViewPager) lists.getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** With its channel's multi-mic on and the apply switch on, the anchor's live room shows the pushed apply count's tip. */
    @Test
    public void applyCountReachesTheAnchor() {
        MobileLiveChannelActivity room = openLiveRoom();
        // The channel's multi-mic list, with the anchor on it, as the channel service pushes it.
        YyLiveSdk.SdkChannelApi.getInstance().processMicInvited(1001, 100, true);
        YyLiveSdk.INSTANCE.post(new MaixuEvent(100, 19));
        receiveLianMai(LianmaiProtocols.LianmaiCommands.getMySwitchWithSysRspUri, 0, 1001, 1, 1);
        receiveLianMai(LianmaiProtocols.LianmaiCommands.notifyApplyListInfoUri, 1001, 100, 100, 2);
        TestHost.shown(room.findViewById(R.id.lianmai_apply_tip));
    }

    /** A minute into the live, in a channel where chat is off for everyone, the anchor's room tells so in a tip. */
    @Test
    public void allTextOffShowsItsTipAMinuteIn() {
        MobileLiveChannelActivity room = openLiveRoom();
        YyLiveSdk.INSTANCE.post(new SetChannelTextEvent(100, 100, 2, 7));
        TestHost.idle(60_000);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip != null && tip.isShowing());
        assertEquals(room.getString(R.string.mobile_live_forbid_all_text_hint),
                ((TextView) tip.getContentView().findViewById(R.id.tv_mobile_live_video_quality_notify)).getText().toString());
    }

    /** The lian-mai service's message of these values, as the server sends it. */
    private static void receiveLianMai(Uint32 command, long... values) {
        ProtoWriter body = new ProtoWriter();
        for (long value : values) {
            body.writeUint32(new Uint32(value));
        }
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());
        receive(LianmaiProtocols.LianmaiServices.defaultServiceId, command, body);
    }

    private static TransChannelLianMaiProtocols.LianMaiAnchorInfo anchor(long uid, int status, String name) {
        TransChannelLianMaiProtocols.LianMaiAnchorInfo anchor = new TransChannelLianMaiProtocols.LianMaiAnchorInfo();
        anchor.uid = new Uint32(uid);
        anchor.topCid = new Uint32(uid + 1);
        anchor.subCid = new Uint32(uid + 2);
        anchor.status = new Uint8(status);
        anchor.name = name;
        anchor.logoUrl = "";
        return anchor;
    }

    /**
     * The anchor opens YiQiBo from the plug-in center and invites from the list: Gus is not live, Frank is; Frank's
     * invitation goes out, its answer shows the connecting popup for Frank (not for Gus, tapped meanwhile), and Frank's
     * accept closes it.
     */
    @Test
    public void anchorInvitesFromThePlugInCenter() throws Exception {
        final URI address = URI.create(EnvUriSetting.getServerUrl("plugincenter", null));
        NanoHTTPD pluginCenter = new NanoHTTPD(address.getHost(), address.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                if (!(address.getPath() + "v1/channel/plugins").equals(session.getUri())) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
                }
                return newFixedLengthResponse("{\"data\":{\"statusCode\":0,\"topCid\":100,\"subCid\":100,\"plugins\":["
                        + "{\"pluginId\":5,\"pluginName\":\"一起播\",\"showIcon\":true,\"pluginConfig\":{\"android\":{\"id\":\"entlive\",\"version\":\"1\"}}}]}}");
            }
        };
        pluginCenter.start();
        try {
            MobileLiveChannelActivity room = openLiveRoom();
            assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_interaction)));
            ProtoWriter auth = new ProtoWriter();
            auth.writeUint32(new Uint32(0));
            auth.writeUint8(new Uint8(1));
            ProtoMapWriter.writeStringMap(auth, Collections.<String, String>emptyMap());
            receive(TransChannelLianMaiProtocols.LianMaiCommandIds.AUTH_RSP, auth);
            DialogFragment center = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("plugincentercomponent");
            View yiqibo = null;
            for (int i = 0; i < 100 && yiqibo == null; i++) {
                Thread.sleep(20);
                TestHost.idle(50);
                yiqibo = TestHost.withText(center.getDialog().getWindow().getDecorView(), "一起播");
            }
            assertTrue(RoomLayoutsTest.tap(yiqibo));
            assertTrue(RoomLayoutsTest.tap(room.template.getComponent(MobileLiveYiQiBoEntryComponent.class).getView().findViewById(R.id.yiqibo_entry_invite_btn)));

            // The first tab's list, as the server answers its request.
            TransChannelLianMaiProtocols.LianMaiInviteListReq asked = null;
            for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
                asked = asked == null && request.protocol instanceof TransChannelLianMaiProtocols.LianMaiInviteListReq ? (TransChannelLianMaiProtocols.LianMaiInviteListReq) request.protocol : asked;
            }
            ProtoWriter list = new ProtoWriter();
            list.writeUint8(asked.type);
            for (long value : new long[]{0, 0, 2}) {
                list.writeUint32(new Uint32(value));
            }
            ProtoMapWriter.writeMarshallableList(list, Arrays.asList(anchor(7101, 2, "Gus"), anchor(7201, 1, "Frank")));
            ProtoMapWriter.writeStringMap(list, Collections.<String, String>emptyMap());
            receive(TransChannelLianMaiProtocols.LianMaiCommandIds.INVITE_LIST_RSP, list);
            View page = room.template.getComponent(MobileLiveYiQiBoInvitePageComponent.class).getView();
            View gus = (View) TestHost.withText(page, "Gus").getParent();
            // The tabs head the page, above the list.
            Rect tabs = new Rect();
            Rect row = new Rect();
            TestHost.shown(page.findViewById(R.id.tabs)).getGlobalVisibleRect(tabs);
            gus.getGlobalVisibleRect(row);
            assertTrue(tabs + " " + row, tabs.bottom <= row.top);
            View frank = (View) TestHost.withText(page, "Frank").getParent();
            assertTrue(RoomLayoutsTest.tap(frank.findViewById(R.id.yiqibo_invite_list_invite)));
            List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
            TransChannelLianMaiProtocols.LianMaiReq invite = (TransChannelLianMaiProtocols.LianMaiReq) sent.get(sent.size() - 1).protocol;
            assertEquals(TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_2, invite.operation.intValue());
            assertEquals(7201, invite.targetUid.longValue());
            // Gus, who is not live, is tapped while Frank's invitation waits for its answer.
            assertTrue(RoomLayoutsTest.tap(gus.findViewById(R.id.yiqibo_invite_list_invite)));
            assertEquals("对方未开播，不能进行“一起播”", ShadowToast.getTextOfLatestToast());

            ProtoWriter answer = new ProtoWriter();
            answer.writeUint32(new Uint32(0));
            answer.writeUint32(invite.operation);
            answer.writeString("s2");
            for (Uint32 value : new Uint32[]{invite.targetUid, invite.targetTopCid, invite.targetSubCid, new Uint32(4)}) {
                answer.writeUint32(value);
            }
            ProtoMapWriter.writeStringMap(answer, Collections.<String, String>emptyMap());
            receive(TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_RSP, answer);
            TextView connecting = TestHost.shown((TextView) room.template.getComponent(MobileLiveYiQiBoConnectingComponent.class).getView());
            assertTrue(connecting.getText().toString().contains("Frank"));
            // Frank accepts: the connecting popup goes.
            ProtoWriter accepted = new ProtoWriter();
            accepted.writeUint32(new Uint32(TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_4));
            accepted.writeString("s2");
            for (Uint32 value : new Uint32[]{invite.targetUid, invite.targetTopCid, invite.targetSubCid, new Uint32(4)}) {
                accepted.writeUint32(value);
            }
            ProtoMapWriter.writeStringMap(accepted, Collections.<String, String>emptyMap());
            receive(TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_NOTIFY, accepted);
            assertFalse(room.template.getComponent(MobileLiveYiQiBoConnectingComponent.class).isShowing());
        } finally {
            pluginCenter.stop();
        }
    }

    /**
     * On Wi-Fi, the Two phones panel opened from the live room's settings leaves its QR code for its connected state
     * when the second phone pushes its stream, and a second later offers the layout choice.
     */
    @Test
    public void twoPhonesPanelConnectsWhenTheSecondPhonePushes() throws Exception {
        URI data = URI.create(UrlSettings.DATA_BASE_URL);
        NanoHTTPD configServer = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                // The live settings with two-phone live on; the other switches as the rooms of the other tests have them.
                return "/bss/config".equals(session.getUri()) && "liveconfig".equals(session.getParms().get("min"))
                        ? newFixedLengthResponse("{\"configs\":{\"device_live\":\"{}\",\"trans_channel_lianmai_state\":\"1\",\"isSoftSolutionForLive\":\"1\"}}")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        configServer.start();
        RtmpClientStatusInfo push = new RtmpClientStatusInfo();
        push.streamId = 5;
        try {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            MobileLiveChannelActivity room = openLiveRoom();
            for (int i = 0; i < 100 && !OpenLiveFilter.isConfigValid(); i++) {
                Thread.sleep(20);
                TestHost.idle(20);
            }
            assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_setting)));
            View settings = RoomLayoutsTest.find(room.getSupportFragmentManager(), MobileLiveAnchorSettingPopupComponent.class).getView();
            assertTrue(RoomLayoutsTest.tap(TestHost.withText(settings, "Two phones")));
            View panel = RoomLayoutsTest.find(room.getSupportFragmentManager(), DoubleDeviceOpenLiveConnectionPanelComponent.class).getView();
            TestHost.shown(panel.findViewById(R.id.show_qr_code_layout));
            // The second phone pushes (status 1), as the media SDK reports it.
            push.status = 1;
            MediaEngine.Instance.getInstance().post(push);
            TestHost.idle(300);
            assertTrue(panel.findViewById(R.id.layout_connect_success).isShown() && !panel.findViewById(R.id.show_qr_code_layout).isShown());
            TestHost.idle(1000);
            // The choose state offers the two layouts; a tap on the second marks it and not the first.
            ViewGroup choices = panel.findViewById(R.id.select_item_layout);
            assertTrue(choices.getChildCount() == 2 && RoomLayoutsTest.tap(TestHost.shown(choices.getChildAt(1)))
                    && choices.getChildAt(1).isSelected() && !TestHost.shown(choices.getChildAt(0)).isSelected());
            assertTrue(RoomLayoutsTest.tap(panel.findViewById(R.id.choose_model_confirm)));
        } finally {
            // The second phone closes its connection (status 3), which ends two-phone live; later rooms come without the config.
            push.status = 3;
            MediaEngine.Instance.getInstance().post(push);
            TestHost.idle(300);
            OpenLiveFilter.configValid = false;
            configServer.stop();
        }
    }
}
