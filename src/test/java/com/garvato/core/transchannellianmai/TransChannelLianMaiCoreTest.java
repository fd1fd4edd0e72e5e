package com.garvato.core.transchannellianmai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.PMobcli;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint8;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cross-channel co-hosting (YiQiBo): the invitation out and its answer, an invitation in, the switches. */
@RunWith(RobolectricTestRunner.class)
public class TransChannelLianMaiCoreTest {
    private final Listener listener = new Listener();
    private TransChannelLianMaiCore core;

    public static class Listener {
        Integer resp;
        long pushUid;
        long cancelUid;
        int switchEvents;

        @CoreEvent(coreClientClass = ITransChannelLianMaiClient.class)
        public void onChannelLianMaiResp(int result) {
            resp = result;
        }

        @CoreEvent(coreClientClass = ITransChannelLianMaiClient.class)
        public void onReceiveTransLianMaiReqPush(long uid, long topCid, long subCid) {
            pushUid = uid;
        }

        @CoreEvent(coreClientClass = ITransChannelLianMaiClient.class)
        public void onReceiveTransLianMaiCancelPush(long uid, long topCid, long subCid) {
            cancelUid = uid;
        }

        @CoreEvent(coreClientClass = ITransChannelLianMaiClient.class)
        public void onTransChannelLianMaiGetInviteSwitch() {
            switchEvents++;
        }
    }

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(TransChannelLianMaiCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    private static void receive(Uint32 command, ProtoWriter body) {
        PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
        mobPacket.serviceId = TransChannelLianMaiProtocols.LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        mobPacket.commandId = command;
        mobPacket.payload = body.toBytes();
        ProtoPacket packet = new ProtoPacket();
        mobPacket.encode(packet);
        EntCore.getInstance().receive(packet.getData());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other anchor's push: operation, session, uid, channel ids, terminal, no extras. */
    private static void notifyFrom(int operation, long uid, long topCid, long subCid) {
        ProtoWriter body = new ProtoWriter();
        body.writeUint32(new Uint32(operation));
        body.writeString("s1");
        body.writeUint32(new Uint32(uid));
        body.writeUint32(new Uint32(topCid));
        body.writeUint32(new Uint32(subCid));
        body.writeUint32(new Uint32(4));
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());
        receive(TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_NOTIFY, body);
    }

    private static TransChannelLianMaiProtocols.LianMaiReq lastLianMaiReq() {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        return (TransChannelLianMaiProtocols.LianMaiReq) sent.get(sent.size() - 1).protocol;
    }

    @Test
    public void invitationGoesOutAndItsAnswerReachesTheInviter() {
        core.reqStartTransChannelLianMai(new Uint32(7007), new Uint32(3001), new Uint32(3002),
                TransChannelLianMaiCore2.LogicTag.RESERVED_1);

        TransChannelLianMaiProtocols.LianMaiReq req = lastLianMaiReq();
        assertEquals(TransChannelLianMaiCoreImpl.OP_INVITE, req.operation.intValue());
        assertEquals(7007, req.targetUid.longValue());
        assertEquals(3001, req.targetTopCid.longValue());
        assertEquals(7007, core.getTargetUid());
        long countDown = core.getCountDown(7007);
        assertTrue(countDown > 0 && countDown <= TransChannelLianMaiCoreImpl.INVITE_COUNT_DOWN_SECONDS);
        assertEquals(0, core.getCountDown(7008));

        ProtoWriter body = new ProtoWriter();
        body.writeUint32(new Uint32(0));
        body.writeUint32(new Uint32(TransChannelLianMaiCoreImpl.OP_INVITE));
        body.writeString("s1");
        body.writeUint32(new Uint32(7007));
        body.writeUint32(new Uint32(3001));
        body.writeUint32(new Uint32(3002));
        body.writeUint32(new Uint32(4));
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());
        receive(TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_RSP, body);

        assertEquals(Integer.valueOf(0), listener.resp);
        assertTrue(core.isRunning());
        assertEquals(TransChannelLianMaiCore2.LogicTag.RESERVED_1, core.getLogicTag());
        core.cancelLianMaiWithType(TransChannelLianMaiCore2.CancelType.USER_CANCELLED);
        assertFalse(core.isRunning());

        // Invited again and refused: the next invite carries no old session id.
        core.reqStartTransChannelLianMai(new Uint32(7007), new Uint32(3001), new Uint32(3002),
                TransChannelLianMaiCore2.LogicTag.RESERVED_1);
        receive(TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_RSP, body);
        notifyFrom(TransChannelLianMaiCoreImpl.OP_REFUSE, 7007, 3001, 3002);
        core.reqStartTransChannelLianMai(new Uint32(7007), new Uint32(3001), new Uint32(3002),
                TransChannelLianMaiCore2.LogicTag.RESERVED_1);
        assertEquals("", lastLianMaiReq().sessionId);
    }

    /** The server's answer to a cancel names the ended session; the next invite does not take it up again. */
    @Test
    public void cancelAnswerLeavesNoSessionForTheNextInvite() {
        core.cancelLianMaiWithType(TransChannelLianMaiCore2.CancelType.USER_CANCELLED);
        ProtoWriter body = new ProtoWriter();
        body.writeUint32(new Uint32(0));
        body.writeUint32(new Uint32(TransChannelLianMaiCoreImpl.OP_CANCEL));
        body.writeString("s1");
        for (int value : new int[]{7007, 3001, 3002, 4}) {
            body.writeUint32(new Uint32(value));
        }
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());
        receive(TransChannelLianMaiProtocols.LianMaiCommandIds.LIANMAI_RSP, body);

        core.reqStartTransChannelLianMai(new Uint32(7007), new Uint32(3001), new Uint32(3002),
                TransChannelLianMaiCore2.LogicTag.RESERVED_1);
        assertEquals("", lastLianMaiReq().sessionId);
    }

    @Test
    public void invitationFromAnotherAnchorIsAcceptedThenCancelledByThem() {
        notifyFrom(TransChannelLianMaiCoreImpl.OP_INVITE, 8008, 4001, 4002);

        assertEquals(8008, listener.pushUid);
        assertEquals(4001, core.getTargetInfo().topCid.longValue());

        core.acceptInvitation(8008, 4001, 4002);
        TransChannelLianMaiProtocols.LianMaiReq req = lastLianMaiReq();
        assertEquals(TransChannelLianMaiCoreImpl.OP_ACCEPT, req.operation.intValue());
        assertEquals("s1", req.sessionId);
        assertTrue(core.isRunning());

        notifyFrom(TransChannelLianMaiCoreImpl.OP_CANCEL, 8008, 4001, 4002);

        assertEquals(8008, listener.cancelUid);
        assertFalse(core.isRunning());
        assertEquals(null, core.getTargetInfo());
    }

    @Test
    public void switchMapAnswerSetsTheInviteSwitches() {
        Map<Uint8, Uint32> switches = new HashMap<>();
        switches.put(TransChannelLianMaiProtocols.LianMaiFlagCodes8.FLAG_1, new Uint32(1));
        switches.put(TransChannelLianMaiProtocols.LianMaiFlagCodes8.FLAG_2, new Uint32(0));
        ProtoWriter body = new ProtoWriter();
        body.writeUint32(new Uint32(0));
        ProtoMapWriter.pushUint8Uint32Map(body, switches);
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());

        receive(TransChannelLianMaiProtocols.LianMaiCommandIds.SWITCH_MAP_RSP, body);

        assertEquals(1, listener.switchEvents);
        assertTrue(core.isAllowInviteAll());
        assertFalse(core.isOnlyFriendInvite());
    }
}
