package com.garvato.core.noble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The noble growth card: asked for by the noble profile and the gift panel, answered into EntIdentity and the identity the user shows, which the noble tips read. */
@RunWith(RobolectricTestRunner.class)
public class NobleCoreTest {

    public static class Listener {
        final List<NobleProtocol.PMobNobelGrowupCardRsp> cards = new ArrayList<>();

        @CoreEvent(coreClientClass = IEntIdentityClient.class)
        public void onNobelGrowupCardRsp(NobleProtocol.PMobNobelGrowupCardRsp rsp) {
            cards.add(rsp);
        }
    }

    private final Listener listener = new Listener();
    private NobleCore2 core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(NobleCore2.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    /** The card of uid 42: noble level 5, 7200 s of noble left, 600 s of growth left. */
    private static void answerCard(final long secondsLeft) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.getInstance().reply(sent.get(sent.size() - 1).context, new NobleProtocol.PMobNobelGrowupCardRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(42));
                writer.writeUint32(new Uint32(5));
                writer.writeUint32(new Uint32(secondsLeft));
                writer.writeUint32(new Uint32(600));
                Map<String, String> extras = new HashMap<>();
                extras.put("nick", "fan");
                extras.put("nobleName", "duke");
                ProtoMapWriter.writeStringMap(writer, extras);
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void growthCardAnswerFillsTheIdentity() {
        core.sendGrowupCardReq(42);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        NobleProtocol.PMobNobelGrowupCardReq request = (NobleProtocol.PMobNobelGrowupCardReq) sent.get(sent.size() - 1).protocol;
        assertEquals(42, request.uid.intValue());
        assertEquals("1", request.extras.get("rule"));

        answerCard(7200);

        assertEquals(42, listener.cards.get(0).uid.intValue());
        assertEquals(5, EntIdentity.growthInfo.level);
        assertEquals("duke", EntIdentity.growthInfo.nobleName);
        assertEquals(5, EntIdentity.UserNobleInfo.level);
        assertTrue(EntIdentity.isNobleActive());
        assertEquals(1, EntIdentity.UserNobleInfo.state);
        assertTrue(EntIdentity.current.isNoble);
        assertEquals(5, EntIdentity.current.nobleLevel);
        assertEquals(5, EntIdentity.current.level);
    }

    /** Once the own card is known, a second ask within a second is not sent; with the countdown over the noble is only growing. */
    @Test
    public void repeatedOwnCardRequestIsThrottledAndOverNobleIsGrowing() {
        core.requestGrowupCard(42);
        answerCard(0);
        int sent = EntCore.getInstance().getSentRequests().size();
        core.requestGrowupCard(42);
        assertEquals(sent, EntCore.getInstance().getSentRequests().size());
        core.requestGrowupCard(7);
        assertEquals(sent + 1, EntCore.getInstance().getSentRequests().size());

        assertFalse(EntIdentity.isNobleActive());
        assertEquals(0, EntIdentity.UserNobleInfo.state);
        assertFalse(EntIdentity.current.isNoble);
        assertEquals(5, EntIdentity.current.nobleLevel);
        assertSame(core, ICoreManagerBase.getCore(NobleCore.class));
    }
}
