package com.yy.mobile.ui.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ent.EntCore;
import com.garvato.core.redpacket.RedPacketProtocol;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** F7: a red packet sent in the channel pops up in the room; the viewer grabs it and sees the amount. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketControllerTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.ent_live_red_packet_container);
        activity.setContentView(container);
        RedPacketController.getInstance().init(activity, container);
    }

    @After
    public void tearDown() {
        RedPacketController.getInstance().release();
        LoginUtil.logout();
    }

    private static EntCore.SentRequest lastRequest() {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        return sent.get(sent.size() - 1);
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

        shown.getView().findViewById(R.id.btn_rob).performClick();
        EntCore.SentRequest grab = lastRequest();
        assertTrue(grab.protocol instanceof RedPacketProtocol.PGrabRedPacketReq);
        assertEquals("packet-1", ((RedPacketProtocol.PGrabRedPacketReq) grab.protocol).redPacketId);

        RedPacketProtocol.PGrabRedPacketRsp reply = new RedPacketProtocol.PGrabRedPacketRsp();
        reply.redPacketInfo.put("ID", "packet-1");
        reply.money = new Uint32(88);
        EntCore.getInstance().reply(grab.context, reply);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        assertEquals("88", ((TextView) shown.getView().findViewById(R.id.tv_rob_money)).getText().toString());
    }
}
