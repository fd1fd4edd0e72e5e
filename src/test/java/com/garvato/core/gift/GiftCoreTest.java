package com.garvato.core.gift;

import static org.junit.Assert.assertEquals;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.gift.IGiftClientExternal;
import com.yy.mobile.liveapi.pk.PkArGiftApi;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A paid gift sent through GiftCore goes out, and the server's answer reaches the gift clients. */
@RunWith(RobolectricTestRunner.class)
public class GiftCoreTest {

    public static class Listener {
        final List<int[]> answers = new ArrayList<>();

        @CoreEvent(coreClientClass = IGiftClientExternal.class)
        public void onSendPaidGiftRsp(int result, int type, int num) {
            answers.add(new int[]{result, type, num});
        }

        @CoreEvent(coreClientClass = IGiftClient.class)
        public void onQueryUnionStatus(int result, long uid) {
            answers.add(new int[]{result, (int) uid});
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    private static EntCore.SentRequest lastRequest() {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        return sent.get(sent.size() - 1);
    }

    /** The server's answer to a send of three gifts of type 20 to user 7: the result and the extend info. */
    private static void answer(EntCore.SentRequest request, final int result, final Map<String, String> extendInfo) {
        EntCore.getInstance().reply(request.context, new GiftProtocol.PSendGiftRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint16(new Uint16(result));
                writer.writeUint32(new Uint32(20));
                writer.writeUint32(new Uint32(3));
                writer.writeUint32(new Uint32(42));
                writer.writeUint32(new Uint32(7));
                writer.writeUint32(new Uint32(0));
                writer.writeString("anchor");
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                ProtoMapWriter.writeStringMap(writer, extendInfo);
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void sentGiftIsAnswered() {
        ICoreManagerBase.getCore(GiftCore.class).sendGift(20, 7, 3, 1);
        EntCore.SentRequest request = lastRequest();
        GiftProtocol.PSendGiftReq req = (GiftProtocol.PSendGiftReq) request.protocol;
        assertEquals(20, req.TYPE.intValue());
        assertEquals(7, req.TO_ID.intValue());
        assertEquals(3, req.NUM.intValue());
        assertEquals(42, req.FROM_ID.intValue());

        answer(request, 0, Collections.<String, String>emptyMap());

        assertEquals(1, listener.answers.size());
        assertEquals(0, listener.answers.get(0)[0]);
        assertEquals(20, listener.answers.get(0)[1]);
        assertEquals(3, listener.answers.get(0)[2]);
    }

    /** Result 12 means the real code travels in the extend info under "2"; the clients hear that code. */
    @Test
    public void extendedResultCodeReachesTheClients() {
        ICoreManagerBase.getCore(GiftCore.class).sendGift(20, 7, 3, 1);

        answer(lastRequest(), 12, Collections.singletonMap("2", "103"));

        assertEquals(103, listener.answers.get(0)[0]);
    }

    /** The server's answer to a union status query reaches the gift clients. */
    @Test
    public void unionStatusReachesTheClients() {
        ICoreManagerBase.getCore(GiftCore.class).queryUnionStatus(7);
        GiftProtocol.UnionEffectsStatusMobRsp rsp = new GiftProtocol.UnionEffectsStatusMobRsp();
        rsp.UID = new Uint32(7);

        EntCore.getInstance().reply(lastRequest().context, rsp);

        assertEquals(7, listener.answers.get(0)[1]);
    }

    /** A global gift in a PK goes to the user it is sent to, as many as were chosen. */
    @Test
    public void globalGiftGoesToTheChosenUser() {
        ((PkArGiftApi) CoreFactory.getCore(PkArGiftApi.class)).sendGlobalGift(20, 7, 3, 0);

        GiftProtocol.PSendGiftReq req = (GiftProtocol.PSendGiftReq) lastRequest().protocol;
        assertEquals(7, req.TO_ID.intValue());
        assertEquals(3, req.NUM.intValue());
    }
}
