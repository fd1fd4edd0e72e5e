package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.PMobcli;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.mobilelive.BeautyFilterCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorSettingPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveFilterSelectComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoAcceptComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreview;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForShow;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** R11 anchor broadcast: the host's "start live" command opens the anchor's room at its preview; a live room shows the live pieces. */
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

    /** S2: the preview opens with the host's stored city, and on a host that has stored none, without one. */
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
        assertEquals("C", previewLocation(room.template.getComponent(MobileLivePreview.class)).getText().toString());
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
        filters.getChildAt(2).performClick();
        SeekBar level = (SeekBar) panel.getView().findViewById(R.id.sb_beauty_adjust);
        float x = level.getPaddingLeft() + (level.getWidth() - level.getPaddingLeft() - level.getPaddingRight()) * 0.33f + 1;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            level.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, level.getHeight() / 2f, 0));
        }
        TestHost.idle(100);
        BeautyFilterCore core = ICoreManagerBase.getCore(BeautyFilterCore.class);
        assertEquals(2, core.getEffectTableIndex());
        assertEquals(33, core.getBeautyParam());
    }

    /** R11: in the settings panel, once the camera is turned to the front, the mirror box mirrors it in the media core. */
    @Test
    public void settingsMirrorBoxMirrorsTheFrontCamera() {
        MobileLiveChannelActivity room = openLiveRoom();
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_setting)));
        View panel = RoomLayoutsTest.find(room.getSupportFragmentManager(), MobileLiveAnchorSettingPopupComponent.class).getView();
        assertTrue(RoomLayoutsTest.tap(panel.findViewById(R.id.rl_btn_switch_camera)));
        CheckBox mirror = (CheckBox) panel.findViewById(R.id.rl_switch_mirror_image);
        assertTrue(RoomLayoutsTest.tap(mirror));
        assertTrue(ICoreManagerBase.getMediaCore().isMirrored());
        assertTrue(mirror.isChecked());
    }

    /** F5: while the anchor's live runs, another anchor's pushed invitation shows the accept popup; accepting joins the two. */
    @Test
    public void pushedInviteShowsTheAcceptPopupWhileLive() {
        MobileLiveChannelActivity room = openLiveRoom();
        ProtoWriter body = new ProtoWriter();
        body.writeUint32(new Uint32(TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_2));
        body.writeString("s1");
        body.writeUint32(new Uint32(7007));
        body.writeUint32(new Uint32(3001));
        body.writeUint32(new Uint32(3002));
        body.writeUint32(new Uint32(4));
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());
        PMobcli.MobPacket push = new PMobcli.MobPacket();
        push.serviceId = TransChannelLianMaiProtocols.LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        push.commandId = TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_NOTIFY;
        push.payload = body.toBytes();
        ProtoPacket packet = new ProtoPacket();
        push.encode(packet);
        EntCore.getInstance().receive(packet.getData());
        TestHost.idle(300);
        View accept = TestHost.shown(room.template.getComponent(MobileLiveYiQiBoAcceptComponent.class).getView());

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
    }
}
