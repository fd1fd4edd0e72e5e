package com.garvato.core.channel.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.PMobcli;
import com.yy.mobile.config.AppConfig;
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

/** Replies of the heart and fans services reach the callback of their own kind. */
@RunWith(RobolectricTestRunner.class)
public class ChannelHeartCoreTest {
    private final Listener listener = new Listener();

    public static class Listener {
        Integer intimacyHearts;
        Integer intimacyInfoUid;

        @CoreEvent(coreClientClass = IChannelHeartClient.class)
        public void onQueryIntimacySucceed(int heartNum, int fansLevel, int intimacyLevel, int totalTask,
                                           int finishTask, int fansExp, int distance) {
            intimacyHearts = heartNum;
        }

        @CoreEvent(coreClientClass = IChannelHeartClient.class)
        public void onQueryIntimacyInfoSucceed(int uid, int ballot, int quota, int grade, int experience,
                                               int expToUpgrade, int totalExp, int fansLevel, int heartNum) {
            intimacyInfoUid = uid;
        }
    }

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.getCore(IChannelHeartCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    /** A packet as the server sends it: the ids, then the body's uint32 values in order. */
    private static byte[] packet(Uint32 service, Uint32 command, int... values) {
        ProtoWriter body = new ProtoWriter();
        for (int value : values) {
            body.writeUint32(new Uint32(value));
        }
        PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
        mobPacket.serviceId = service;
        mobPacket.commandId = command;
        mobPacket.payload = body.toBytes();
        ProtoPacket packet = new ProtoPacket();
        mobPacket.encode(packet);
        return packet.getData();
    }

    @Test
    public void fansInfoReplyIsTheIntimacyAnswer() {
        EntCore.getInstance().receive(packet(ChannelHeartProtocol.ServiceIds.SERVICE_HEART,
                ChannelHeartProtocol.CommandIds.CMD_FANS_INFO_RSP, 0, 5, 1, 1, 1, 1, 1, 1));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(5), listener.intimacyHearts);
        assertNull(listener.intimacyInfoUid);
    }

    @Test
    public void intimacyReplyIsTheIntimacyInfoAnswer() {
        EntCore.getInstance().receive(packet(ChannelHeartProtocol.ServiceIds.SERVICE_HEART,
                ChannelHeartProtocol.CommandIds.CMD_INTIMACY_RSP, 0, 42, 1, 1, 1, 1, 1, 1, 1, 1));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(42), listener.intimacyInfoUid);
        assertNull(listener.intimacyHearts);
    }
}
