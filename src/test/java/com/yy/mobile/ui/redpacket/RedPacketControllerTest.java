package com.yy.mobile.ui.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.redpacket.RedPacketProtocol;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.widget.keyboard.KeyboardRadioView;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * A red packet sent in the channel pops up in the mobile-live room; the viewer grabs it and sees the amount. The
 * entertainment room shows it centred as well. The viewer's own red packet opens as a card to fill in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RedPacketControllerTest {
    private TestHost host;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        host = new TestHost(42);
        activity = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The last grab request sent (the room sends its own requests as well). */
    private static EntCore.SentRequest lastGrab() {
        EntCore.SentRequest grab = null;
        for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
            grab = request.protocol instanceof RedPacketProtocol.PGrabRedPacketReq ? request : grab;
        }
        return grab;
    }

    @Test
    public void broadcastShowsPacketAndGrabShowsMoney() {
        RedPacketProtocol.PRedPacketChBC broadcast = new RedPacketProtocol.PRedPacketChBC();
        broadcast.redPacketId = "packet-1";
        broadcast.uid = new Uint32(7);
        broadcast.anchorId = new Uint32(8);
        broadcast.nick = "tom";
        broadcast.redPacketType = new Uint32(1);
        EntCore.getInstance().receive(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("RedPacketGetComponet");
        assertNotNull(shown);
        assertEquals("tom", ((TextView) shown.getView().findViewById(R.id.tv_user_name)).getText().toString());

        // The popup is a card of its own, below the room's header (the anchor's avatar and CLOSE).
        Rect card = new Rect();
        Rect head = new Rect();
        TestHost.shown(shown.getView()).getGlobalVisibleRect(card);
        activity.findViewById(R.id.rl_head_info).getGlobalVisibleRect(head);
        assertTrue(card + " " + head, card.top > head.bottom && card.width() < activity.getWindow().getDecorView().getWidth());
        assertTrue(RoomLayoutsTest.tap(shown.getView().findViewById(R.id.btn_rob)));
        EntCore.SentRequest grab = lastGrab();
        assertEquals("packet-1", ((RedPacketProtocol.PGrabRedPacketReq) grab.protocol).redPacketId);

        RedPacketProtocol.PGrabRedPacketRsp reply = new RedPacketProtocol.PGrabRedPacketRsp();
        reply.redPacketInfo.put("ID", "packet-1");
        reply.money = new Uint32(88);
        EntCore.getInstance().reply(grab.context, reply);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        assertEquals("88", TestHost.shown((TextView) shown.getView().findViewById(R.id.tv_rob_money)).getText().toString());

        // The viewer's own red packet (what the gift panel's red packet cell opens): a full-width amount and a whole Send.
        RedPacketController.getInstance().showRedPacketSetPopup(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View set = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("redpacket_set_user")).getView();
        View send = TestHost.shown(set.findViewById(R.id.redpacket_set_send_btn));
        Rect whole = new Rect();
        assertTrue(send.getLocalVisibleRect(whole) && whole.width() == send.getWidth() && whole.height() == send.getHeight()
                && TestHost.shown(set.findViewById(R.id.redpacket_set_money_value)).getWidth() > set.getWidth() / 2);

        // The entertainment room holds its packets in a layer of its own (a RelativeLayout): the card is below its header too.
        host.close();
        host = new TestHost(42);
        activity = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=100&tpl=16777217"))));
        broadcast.redPacketId = "packet-2";
        EntCore.getInstance().receive(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        shown = activity.getSupportFragmentManager().findFragmentByTag("RedPacketGetComponet");
        TestHost.shown(shown.getView()).getGlobalVisibleRect(card);
        activity.findViewById(R.id.img_anchor_head_big).getGlobalVisibleRect(head);
        assertTrue(card + " " + head, card.top > head.bottom);
    }

    @Test
    public void ownPacketSendsBeforeItsPresetArrives() {
        // The anchor is on the mic and no preset has answered yet: the first Send tap frees the amount, the second
        // sends.
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(8, 100, true);
        RedPacketController.getInstance().showRedPacketSetPopup(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View set = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("redpacket_set_user")).getView();
        ((EditText) set.findViewById(R.id.redpacket_set_money_value)).setText("30");
        ((EditText) set.findViewById(R.id.redpacket_set_cmd_value)).setText("hello");
        View send = set.findViewById(R.id.redpacket_set_send_btn);
        assertTrue(RoomLayoutsTest.tap(send));
        assertTrue(RoomLayoutsTest.tap(send));
        EntCore.SentRequest sent = null;
        for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
            sent = request.protocol instanceof RedPacketProtocol.PRedPacketReq ? request : sent;
        }
        assertEquals("hello", ((RedPacketProtocol.PRedPacketReq) sent.protocol).word);
    }

    @Test
    public void heldBackResultListStaysInItsChannel() {
        RedPacketProtocol.PRedPacketChBC broadcast = new RedPacketProtocol.PRedPacketChBC();
        broadcast.redPacketId = "packet-1";
        broadcast.nick = "tom";
        broadcast.redPacketType = new Uint32(1);
        EntCore.getInstance().receive(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RoomLayoutsTest.tap(activity.getSupportFragmentManager().findFragmentByTag("RedPacketGetComponet")
                .getView().findViewById(R.id.btn_rob)));
        RedPacketProtocol.PGrabRedPacketRsp reply = new RedPacketProtocol.PGrabRedPacketRsp();
        reply.redPacketInfo.put("ID", "packet-1");
        reply.money = new Uint32(88);
        EntCore.getInstance().reply(lastGrab().context, reply);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // The packet's result list comes within 5 s of the packet, so it waits; meanwhile the viewer goes to another
        // channel, where it must not show.
        RedPacketProtocol.PGrabRedPacketRsp grabbed = new RedPacketProtocol.PGrabRedPacketRsp();
        grabbed.type = new Uint32(1);
        grabbed.redPacketInfo.put("ID", "packet-1");
        EntCore.getInstance().receive(grabbed);
        ICoreManagerBase.getChannelLinkCore().joinChannel(300, 300, "", "test", null);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RedPacketResultListComponent"));
    }

    private static View wordPicker(View view) {
        if (view instanceof KeyboardRadioView || !(view instanceof ViewGroup)) {
            return view instanceof KeyboardRadioView ? view : null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = wordPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void presetCommandWordsFillTheCommand() {
        RedPacketProtocol.PPreRedPacketRsp preset = new RedPacketProtocol.PPreRedPacketRsp();
        preset.words = new ArrayList<>(Collections.singletonList("lucky"));
        EntCore.getInstance().receive(preset);
        RedPacketController.getInstance().showRedPacketSetPopup(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View set = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("redpacket_set_user")).getView();
        // The word picker waits above the keyboard, hidden until the keyboard opens.
        ArrayList<View> words = new ArrayList<>();
        wordPicker(set).findViewsWithText(words, "lucky", View.FIND_VIEWS_WITH_TEXT);
        words.get(0).performClick();
        assertEquals("lucky", ((EditText) set.findViewById(R.id.redpacket_set_cmd_value)).getText().toString());
    }
}
