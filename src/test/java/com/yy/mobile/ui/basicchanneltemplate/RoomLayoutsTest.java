package com.yy.mobile.ui.basicchanneltemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.crosspk.CrossPkProtocols;
import com.garvato.core.ent.EntCore;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.noble.NobleProtocol;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.chatemotion.uicore.MoralQualityProtocol;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardClient;
import com.yy.mobile.ui.anchorInfoCard.uicore.UserInfoCardApi;
import com.yy.mobile.ui.gift.GiftComponent;
import com.yy.mobile.ui.widget.comble.ComboGiftView;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobilelive.ui.template.MobileLiveChannelDanMuComponent;
import com.yy.live.module.giftdanmu.GiftDanmuManager;
import com.yy.mobile.ui.turntable.core.TurnTableProtocols;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.UrlSettings;
import com.garvato.core.pluginsconfig.PluginConfigManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The rooms' shared layouts as the start opens them: the views the room's jobs use show on the screen and a finger
 * tapping them reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RoomLayoutsTest {

    private static final String[] KINDS = {"general", "entertainment", "mobilelive"};

    private static NanoHTTPD server;

    private TestHost host;

    @BeforeClass
    public static void startServer() throws IOException {
        StringBuilder channels = new StringBuilder();
        for (int i = 0; i < KINDS.length; i++) {
            channels.append(i == 0 ? "" : ",").append("{\"sid\":").append(i + 1).append(",\"ssid\":").append(i + 1)
                    .append(",\"plugin\":\"").append(KINDS[i]).append("\"}");
        }
        final String config = "{\"code\":0,\"data\":{\"channelPlugins\":[" + channels + "]}}";
        final URI plugins = URI.create(UrlSettings.PLUGINS_URL);
        server = new NanoHTTPD(plugins.getHost(), plugins.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                // The other configs on this address (the base config...) are not served here.
                if ("/gift.xml".equals(session.getUri())) {
                    return newFixedLengthResponse("<configData><paid><item PAID_PROPS_TYPE=\"20\" PAID_PROPS_NAME=\"rose\""
                            + " DWB_PROPS_PRICE=\"100\" PAID_PROPS_GRADE=\"1\"/></paid></configData>");
                }
                return plugins.getPath().equals(session.getUri()) ? newFixedLengthResponse(config)
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The next plug-in loaded in this process starts from the built-in config again.
        PluginConfigManager.instance = null;
    }

    @After
    public void close() {
        host.close();
    }

    /** Opens the channel of the room kind by a link, the kind coming from the server's plug-in config. */
    private Activity openRoom(String kind, long uid) throws Exception {
        Intent started = startRoom(kind, uid);
        Activity room = host.open(started);
        TestHost.idle(1000);
        return room;
    }

    /** Hands the host's link to the room kind's channel; returns the Intent of the room it starts. */
    private Intent startRoom(String kind, long uid) throws Exception {
        // A newly loaded plug-in, which fetches this server's config.
        PluginConfigManager.instance = null;
        host = new TestHost(uid);
        for (int i = 0; i < 50 && PluginConfigManager.getInstance().getPlugin("none", KINDS.length, KINDS.length) == null; i++) {
            TestHost.idle(100);
            Thread.sleep(20);
        }
        int sid = java.util.Arrays.asList(KINDS).indexOf(kind) + 1;
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=" + sid + "&ssid=" + sid));
        return host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link);
    }

    /** Taps the view where it shows, as a finger would; true when the touch reached the view. */
    public static boolean tap(View view) {
        TestHost.shown(view);
        final boolean[] reached = {false};
        view.setOnTouchListener((v, event) -> {
            reached[0] = true;
            return false;
        });
        Rect onScreen = new Rect();
        view.getGlobalVisibleRect(onScreen);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, onScreen.centerX(), onScreen.centerY(), 0);
            view.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        view.setOnTouchListener(null);
        TestHost.idle(300);
        return reached[0];
    }

    /** Whether a request of that type went to the server after the first {@code from} requests. */
    public static boolean sentSince(int from, Class<?> type) {
        List<EntCore.SentRequest> all = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : all.subList(from, all.size())) {
            if (type.isInstance(request.protocol)) {
                return true;
            }
        }
        return false;
    }

    /** Finds the fragment of the class anywhere in the room. */
    public static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            F inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The shown image view that draws the drawable of that resource (a view with no id). */
    static View withImage(View view, int drawable) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && ((ImageView) view).getDrawable().getConstantState() == view.getResources().getDrawable(drawable).getConstantState()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withImage(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The general room's audience bar, touch layer and chat entry, with a moral-quality notice. */
    @Test
    public void generalRoom() throws Exception {
        Intent started = startRoom("general", 42);
        for (String tip : new String[]{LiveTemplateActivity.SLIDE_TIP_PREF_NAME, LiveTemplateActivity.SHARE_TIP_PREF_NAME,
                LiveTemplateActivity.SWIPE_TIP_PREF_NAME}) {
            CommonPref.instance().putBoolean(tip, false);
        }
        Activity room = host.open(started);
        TestHost.idle(1000);
        // A first visit: the slide tip, then the swipe tip of a first exit, each a layer over the room with its words
        // apart; the share tip under the swipe tip. A tap on a tip's words reaches that tip.
        View slide = TestHost.shown(room.findViewById(com.garvato.liveapi.R.id.sliding_img_query_tip));
        View exit = room.findViewById(R.id.btn_exit_portrait);
        assertFalse(tap(exit));
        exit.performClick();
        TestHost.idle(300);
        assertTrue(tap(room.findViewById(com.garvato.liveapi.R.id.img_query_tip)));
        assertTrue(tap(slide));
        View share = room.findViewById(R.id.rl_share_tip_container);
        ViewGroup layers = (ViewGroup) share.getParent();
        assertTrue(layers.indexOfChild(share) < layers.indexOfChild(room.findViewById(com.garvato.liveapi.R.id.rl_swipe_tip_container)));
        assertFalse(tap(exit));
        assertTrue(tap(share.findViewById(R.id.btn_channel_room_share)));
        // The video loads again (a change of quality): the content card under the audience bar goes, and the leave
        // and elements buttons that sat below it stay off MORE.
        ICoreManagerBase.getCore(IMediaVideoBasicCore.class).showLineChangeVideoLoading(false);
        TestHost.idle(300);
        assertTrue(tap(room.findViewById(R.id.audience_icon_more)));
        TestHost.shown(room.findViewById(R.id.swipe_loading));

        // The server says the user's moral-quality state is 2; opening the chat input shows its tip.
        EntCore.getInstance().receive(new MoralQualityProtocol.QueryUserMoralQualityStateRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{42, 0, 2, 0}) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        assertTrue(tap(room.findViewById(R.id.btn_private_chat_portrait)));
        TestHost.shown(room.findViewById(R.id.input_box));
        TextView tip = TestHost.shown((TextView) room.findViewById(R.id.tv_tip_info));
        assertTrue(tip.getText().toString().endsWith("查看详情>>"));
    }

    /** The anchor card the host opens and the user card of a name tapped in the chat. */
    @Test
    public void userCards() throws Exception {
        FragmentActivity room = (FragmentActivity) openRoom("general", 42);
        CoreApiManager.getInstance().getApi(UserInfoCardApi.class).showUserInfoCard(room.getSupportFragmentManager(), 71, false);
        TestHost.idle(500);
        View card = find(room.getSupportFragmentManager(), AnchorInfoCardPopupComponent.class).getView();
        assertTrue(tap(card.findViewById(R.id.rl_follow_layout)));
        TextView follow = TestHost.shown((TextView) card.findViewById(R.id.followTv));
        assertEquals("取消关注", follow.getText().toString());

        ICoreManagerBase.notifyClients(IAnchorInfoCardClient.class, "onShowPersonCard", 81L);
        TestHost.idle(500);
        View report = find(room.getSupportFragmentManager(), PersonalInfoPopupComponent.class).getView().findViewById(R.id.personal_info_report);
        assertTrue(((TextView) report).getText().length() > 0);
        assertTrue(tap(report));
    }

    /** The user card shows the room id the server answers for its user. */
    @Test
    public void userCardRoomId() throws Exception {
        FragmentActivity room = (FragmentActivity) openRoom("general", 42);
        ICoreManagerBase.notifyClients(IAnchorInfoCardClient.class, "onShowPersonCard", 81L);
        TestHost.idle(500);
        ICoreManagerBase.notifyClients(IMobileLiveLinkClient.class, "onGetChannelIdByUidRsp", 0, 81L, 5678L);
        View card = find(room.getSupportFragmentManager(), PersonalInfoPopupComponent.class).getView();
        assertTrue(((TextView) card.findViewById(R.id.live_room_id_text)).getText().toString().endsWith("5678"));
    }

    /** The shown views with text that the window draws after the view and over it. */
    static List<View> textOver(View view) {
        Rect area = new Rect();
        view.getGlobalVisibleRect(area);
        List<View> over = new ArrayList<>();
        textOver(view.getRootView(), view, area, new boolean[]{false}, over);
        return over;
    }

    private static void textOver(View at, View view, Rect area, boolean[] passed, List<View> over) {
        Rect rect = new Rect();
        if (at == view) {
            passed[0] = true;
        } else if (passed[0] && at instanceof TextView && at.isShown() && ((TextView) at).getText().length() > 0
                && at.getGlobalVisibleRect(rect) && Rect.intersects(rect, area)) {
            over.add(at);
        }
        for (int i = 0; at instanceof ViewGroup && i < ((ViewGroup) at).getChildCount(); i++) {
            textOver(((ViewGroup) at).getChildAt(i), view, area, passed, over);
        }
    }

    /** The server pushes the hot gift's status (sub command 10): num hits of its goal of 10. */
    private static void pushHitIcon(final int num) {
        EntCore.getInstance().receive(new GiftProtocol.GetStatusOfHitIconRspV2() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{1003, num, 10, 1, 0}) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(300);
    }

    /**
     * Placeholder art: nothing is written over the anchor's avatar and the noble effect waits for a noble;
     * the hot-gift badge stays small, shows a pushed progress and goes after the 10/10 effect; the gift panel's bag
     * tab opens the bag, its noble strip offers the nobility.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void entertainmentRoom() throws Exception {
        FragmentActivity room = (FragmentActivity) openRoom("entertainment", 42);
        // In a PK the server gives the hot gift's goal: its tip shows by the gift button, not over the avatar.
        EntCore.getInstance().receive(new CrossPkProtocols.GiftInfoRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int i = 0; i < 16; i++) {
                    writer.writeUint32(new Uint32(0));
                }
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        EntCore.getInstance().receive(new GiftProtocol.GetStatusOfHitIconRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{1003, 0, 10, 1, 0}) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(300);
        TestHost.shown(room.findViewById(R.id.tv_msg));
        // The tip's bubble sits beside the hot-gift icon it points at, not over it.
        Rect tip = new Rect(), hotGift = new Rect();
        room.findViewById(R.id.layout_gift_container).getGlobalVisibleRect(tip);
        TestHost.shown(room.findViewById(R.id.layout_gift)).getGlobalVisibleRect(hotGift);
        assertFalse(tip + " covers " + hotGift, Rect.intersects(tip, hotGift));
        View avatar = TestHost.shown(room.findViewById(R.id.img_anchor_head_big));
        assertEquals(new ArrayList<View>(), textOver(avatar));
        // A pushed 3/10: the badge's yellow arc runs from its top past its right side.
        pushHitIcon(3);
        View badge = room.findViewById(R.id.circle_progress);
        Bitmap drawn = Bitmap.createBitmap(badge.getWidth(), badge.getHeight(), Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(drawn));
        assertEquals(0xffffdd00, drawn.getPixel(badge.getWidth() * 15 / 16, badge.getHeight() / 2));
        TestHost.idle(3000);
        // The gift fly and first-charge icons show only while their animations play.
        for (int icon : new int[]{R.drawable.icon_pk_gift, R.drawable.icon_gift_first_charge}) {
            assertEquals(null, withImage(room.getWindow().getDecorView(), icon));
        }
        assertFalse(room.findViewById(R.id.approach_name).isShown());
        EntCore.getInstance().receive(new NobleProtocol.PMobNobelMallBroadcast() {
            @Override
            public void encode(ProtoPacket packet) {
                Map<String, String> noble = new HashMap<>();
                noble.put("uid", "77");
                noble.put("grade", "3");
                noble.put("nick", "duke");
                noble.put("showInChn", "3");
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(1));
                ProtoMapWriter.writeStringMap(writer, noble);
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(300);
        assertEquals("duke", TestHost.<TextView>shown(room.findViewById(R.id.approach_name)).getText().toString());

        assertTrue(tap(badge));
        assertTrue(badge.getWidth() < room.getWindow().getDecorView().getWidth() / 4);
        // At 10/10 the hot-gift effect plays; 2.4 s on it sends hidHotGiftGuid, which puts the badge away.
        pushHitIcon(10);
        TestHost.idle(2500);
        assertFalse(badge.isShown());

        assertTrue(tap(withImage(room.getWindow().getDecorView(), R.drawable.icon_liwu)));
        GiftComponent panel = find(room.getSupportFragmentManager(), GiftComponent.class);
        assertTrue(tap(panel.getView().findViewById(R.id.tab_bag)));
        assertTrue(panel.getChildFragmentManager().findFragmentByTag("PackageFragment") != null
                || room.getSupportFragmentManager().findFragmentByTag("PackageFragment") != null);
        // The strip above the gift tabs offers a user who is no noble the way to become one.
        assertTrue(tap(panel.getView().findViewById(R.id.not_noble)));
    }

    /** A combo sent again while the combo button slides away keeps the button on screen. */
    @Test
    public void comboSentAgainWhileItSlidesAwayStays() throws Exception {
        Activity room = openRoom("mobilelive", 42);
        EntCore.SentRequest query = null;
        for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
            query = request.protocol instanceof GiftProtocol.PGiftConfigReq ? request : query;
        }
        EntCore.getInstance().reply(query.context, new GiftProtocol.PGiftConfigRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("109", UrlSettings.DATA_BASE_URL + "/gift.xml"));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
        GiftProtocol.ComboFloatEffectsMobBC combo = new GiftProtocol.ComboFloatEffectsMobBC();
        combo.FROM_ID = new Uint32(42);
        combo.TYPE = new Uint32(20);
        combo.NUM = new Uint32(1);
        combo.NOW_COMBO = new Uint32(1);
        EntCore.getInstance().receive(combo);
        TestHost.idle(500);
        View button = TestHost.shown(room.findViewById(R.id.layout_combo));
        // 3 s after the last send the button starts to slide away; the next send comes before the slide's next frame.
        for (int i = 0; i < 1000 && ComboGiftView.isComboShowing; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        combo.NOW_COMBO = new Uint32(2);
        EntCore.getInstance().receive(combo);
        TestHost.idle(1000);
        TestHost.shown(button);
    }

    /** In a mobile-live room watched in landscape, a gift sent in the channel runs across the danmu. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void giftRunsAsDanmuInALandscapeMobileLiveRoom() throws Exception {
        FragmentActivity room = (FragmentActivity) openRoom("mobilelive", 42);
        ViewGroup danmu = (ViewGroup) ((ViewGroup) find(room.getSupportFragmentManager(), MobileLiveChannelDanMuComponent.class).getView()).getChildAt(0);
        // Items leave again once they have crossed the view, so count them as they come.
        final List<View> shown = new ArrayList<>();
        danmu.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        GiftProtocol.PPaidGiftBroadcastSingle gift = new GiftProtocol.PPaidGiftBroadcastSingle();
        gift.TYPE = new Uint32(20);
        gift.NUM = new Uint32(1);
        gift.FROM_ID = new Uint32(7);
        gift.FROM_NAME = "tom";
        GiftProtocol.PPaidGiftBroadcastMerge broadcast = new GiftProtocol.PPaidGiftBroadcastMerge();
        broadcast.BROADCAST_ARRAY.add(gift);
        EntCore.getInstance().receive(broadcast);
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
        assertEquals(1, shown.size());
    }

    /** The mobile-live room's touch layer, and a magic hat sent in the channel shows its sender to tap. */
    @Test
    public void mobileLiveRoom() throws Exception {
        Activity room = openRoom("mobilelive", 42);
        TestHost.shown(room.findViewById(R.id.swipe_loading));
        EntCore.getInstance().receive(new TurnTableProtocols.TurnTableResp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeString("");
                for (int value : new int[]{0, 18, 0}) {
                    writer.writeUint32(new Uint32(value));
                }
                Map<String, String> hat = new HashMap<>();
                hat.put("treasure_id", "t1");
                hat.put("gift_id", "402");
                hat.put("fromName", "tom");
                ProtoMapWriter.writeStringMap(writer, hat);
                writer.writeUint32(new Uint32(0));
                packet.setData(writer.toBytes());
            }
        });
        // Robolectric runs animators to their end in the next frame, so the hat, which shows for an 8 s animation on
        // a device, is laid out and looked at before the next frame.
        while (room.findViewById(R.id.magic_user_name) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View screen = room.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        TextView sender = TestHost.shown((TextView) room.findViewById(R.id.magic_user_name));
        assertEquals("tom", sender.getText().toString());
        int sent = EntCore.getInstance().getSentRequests().size();
        assertTrue(tap(room.findViewById(R.id.iv_magician)));
        assertTrue(sentSince(sent, TurnTableProtocols.TurnTableReq.class));
    }
}
