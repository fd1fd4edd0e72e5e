package com.garvato.core.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RedPacketCoreTest {
    private final Listener listener = new Listener();
    private RedPacketCore core;

    public static class Listener {
        PreRedPacketInfo preInfo;
        GrabRedPacketInfo grabbed;
        int grabErrors;

        @CoreEvent(coreClientClass = IRedPacketClient.class)
        public void onPreRedPacketRsp(PreRedPacketInfo info) {
            preInfo = info;
        }

        @CoreEvent(coreClientClass = IRedPacketClient.class)
        public void onGrabRedPacketRsp(GrabRedPacketInfo info) {
            grabbed = info;
        }

        @CoreEvent(coreClientClass = IRedPacketClient.class)
        public void onGrabRedPacketReqError() {
            grabErrors++;
        }
    }

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.addClient(listener);
        core = ICoreManagerBase.getCore(RedPacketCore.class);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    private static EntCore.SentRequest lastRequest() {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        return sent.get(sent.size() - 1);
    }

    /** The anchor's pre red packet query goes out, and its reply reaches the client as PreRedPacketInfo. */
    @Test
    public void preRedPacketReplyReachesClient() {
        core.sendPreRedPacketReq(42);
        EntCore.SentRequest request = lastRequest();
        assertTrue(request.protocol instanceof RedPacketProtocol.PPreRedPacketReq);
        assertEquals(42, ((RedPacketProtocol.PPreRedPacketReq) request.protocol).anchorId.intValue());

        RedPacketProtocol.PPreRedPacketRsp reply = new RedPacketProtocol.PPreRedPacketRsp();
        reply.userType = new Uint32(2);
        reply.redPacketMinAmount = new Uint32(100);
        reply.yesterdayUserNick = "tom";
        reply.words.add("good luck");
        EntCore.getInstance().reply(request.context, reply);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, listener.preInfo.getUserType());
        assertEquals(100, listener.preInfo.getRedPacketMinAmount());
        assertEquals("tom", listener.preInfo.getYesterdayUserNick());
        assertEquals("good luck", listener.preInfo.getWords().get(0));
    }

    /** A failed pre red packet reply is only logged: no client hears of it. */
    @Test
    public void failedPreRedPacketReplyIsNotTold() {
        core.sendPreRedPacketReq(42);
        RedPacketProtocol.PPreRedPacketRsp reply = new RedPacketProtocol.PPreRedPacketRsp();
        reply.result = new Uint32(1);
        EntCore.getInstance().reply(lastRequest().context, reply);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(listener.preInfo);
    }

    /** The own grab reply becomes the grab user; without a reply the grab times out after 5 s. */
    @Test
    public void grabReplyCancelsTimeoutAndTimeoutTellsError() {
        core.grabRedPacket("packet-1");
        RedPacketProtocol.PGrabRedPacketRsp reply = new RedPacketProtocol.PGrabRedPacketRsp();
        reply.redPacketInfo.put("ID", "packet-1");
        reply.money = new Uint32(88);
        EntCore.getInstance().reply(lastRequest().context, reply);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);

        assertEquals("packet-1", listener.grabbed.redPacketId);
        assertEquals(88, core.getGrabUser().money);
        assertEquals(0, listener.grabErrors);

        core.grabRedPacket("packet-2");
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(1, listener.grabErrors);
    }

    /** Another user's grab, told to the room, leaves the own grab waiting for its reply or its timeout. */
    @Test
    public void othersGrabBroadcastKeepsTheOwnTimeout() {
        core.grabRedPacket("packet-1");
        RedPacketProtocol.PGrabRedPacketRsp broadcast = new RedPacketProtocol.PGrabRedPacketRsp();
        broadcast.type = new Uint32(1);
        EntCore.getInstance().receive(broadcast);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(1, listener.grabErrors);
    }
}
