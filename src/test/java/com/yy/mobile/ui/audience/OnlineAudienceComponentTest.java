package com.yy.mobile.ui.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.util.pref.CommonPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The audience bar's exit button leaves the room and its channel, after the tips a first visit shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineAudienceComponentTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /** Closes the tip with the given close view when the room shows it, as the user would. */
    private static void closeTip(Activity room, int close) {
        View tip = room.findViewById(close);
        if (tip != null && tip.isShown()) {
            tip.performClick();
        }
    }

    @Test
    public void exitLeavesTheRoomAfterTheTipsOfAFirstVisit() {
        host = new TestHost(42);
        CommonPref.instance().putBoolean(LiveTemplateActivity.SWIPE_TIP_PREF_NAME, false);
        CommonPref.instance().putBoolean(LiveTemplateActivity.SLIDE_TIP_PREF_NAME, false);
        CommonPref.instance().putBoolean(LiveTemplateActivity.SHARE_TIP_PREF_NAME, false);
        Activity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=300&ssid=300"))));
        TestHost.idle(2000);
        // A first visit opens with the slide tip, then the share tip, and its first exit tap shows the swipe tip instead of leaving: a dimmed
        // layer over the whole room, taking its taps, with the tip's words in the middle; a tap on them closes it.
        closeTip(room, com.garvato.liveapi.R.id.sliding_img_query_tip);
        closeTip(room, R.id.btn_channel_room_share);
        View exit = TestHost.shown(room.findViewById(R.id.btn_exit_portrait));
        exit.performClick();
        TestHost.idle(500);
        TestHost.png(room, "swipe-tip");
        View layer = TestHost.shown(room.findViewById(com.garvato.liveapi.R.id.rl_swipe_tip_container));
        assertEquals(room.getWindow().getDecorView().getHeight(), layer.getHeight());
        assertFalse(RoomLayoutsTest.tap(exit));
        View tip = room.findViewById(com.garvato.liveapi.R.id.img_query_tip);
        assertEquals(layer.getWidth() / 2, tip.getLeft() + tip.getWidth() / 2, 1);
        assertTrue(RoomLayoutsTest.tap(tip));
        assertFalse(layer.isShown() || room.isFinishing());
        assertTrue(RoomLayoutsTest.tap(exit));
        TestHost.idle(500);
        assertTrue(room.isFinishing());
        assertEquals(ChannelState.No_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
    }
}
