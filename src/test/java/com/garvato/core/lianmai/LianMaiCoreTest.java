package com.garvato.core.lianmai;

import static org.junit.Assert.assertEquals;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.PMobcli;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;

/** A co-host invitation reaching a viewer: shown to the rooms, or refused at once while the viewer turned invitations off. */
@RunWith(RobolectricTestRunner.class)
public class LianMaiCoreTest {
    private static final long MY_UID = 5001;
    private static final long ANCHOR_UID = 9009;
    private final Listener listener = new Listener();

    public static class Listener {
        long inviter;

        @CoreEvent(coreClientClass = ILianMaiClient.class)
        public void onInviteLianMai(long inviter, long invitee, long tcid, long scid) {
            this.inviter = inviter;
        }
    }

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(MY_UID, MY_UID, "5001", ThirdType.None);
        ICoreManagerBase.getCore(ILianMaiCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.notifyClients(ILianMaiClient.class, "isAllowMic", true);
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    /** The anchor's invitation as the co-host service relays it to the invitee. */
    private static void receiveInvitation() {
        ProtoWriter body = new ProtoWriter();
        long[] values = {0, ANCHOR_UID, 0, 0, ANCHOR_UID, MY_UID, 1001, 1002, 0, 0, 0, 0, 0};
        for (long value : values) {
            body.writeUint32(new Uint32(value));
        }
        body.writeString("");
        ProtoMapWriter.writeStringMap(body, Collections.<String, String>emptyMap());
        PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
        mobPacket.serviceId = LianmaiProtocols.LianmaiServices.lianmaiServiceId;
        mobPacket.commandId = LianmaiProtocols.LianmaiCommands.lianMaiResUri;
        mobPacket.payload = body.toBytes();
        ProtoPacket packet = new ProtoPacket();
        mobPacket.encode(packet);
        EntCore.getInstance().receive(packet.getData());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void invitationReachesTheRooms() {
        receiveInvitation();

        assertEquals(ANCHOR_UID, listener.inviter);
    }

    @Test
    public void invitationIsRefusedWhileInvitationsAreOff() {
        ICoreManagerBase.notifyClients(ILianMaiClient.class, "isAllowMic", false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        receiveInvitation();

        assertEquals(0, listener.inviter);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        LianmaiProtocols.LianMaiReq answer = (LianmaiProtocols.LianMaiReq) sent.get(sent.size() - 1).protocol;
        assertEquals(1, answer.type.intValue());
        assertEquals(1, answer.respond.intValue());
        assertEquals(ANCHOR_UID, answer.inviter.longValue());
        assertEquals("1", answer.extendInfo.get("errcode"));
    }
}
