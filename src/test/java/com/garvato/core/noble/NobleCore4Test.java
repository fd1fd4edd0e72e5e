package com.garvato.core.noble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The noble of the second version: a user's noble type asked for and answered. */
@RunWith(RobolectricTestRunner.class)
public class NobleCore4Test {

    public static class Listener {
        final List<Object[]> types = new ArrayList<>();

        @CoreEvent(coreClientClass = INNobleClient.class)
        public void onNobleV2TypeRsp(long uid, int type, int level, Map<String, String> extendInfo) {
            types.add(new Object[]{uid, type, level, extendInfo});
        }
    }

    private final Listener listener = new Listener();
    private NobleCore3 core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(NobleCore3.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    /** The server's answer for uid: type 9, level 2. */
    private static void answerType(final long uid) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.getInstance().reply(sent.get(sent.size() - 1).context, new NobleProtocolRegistry.NobleTypeRes() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(uid));
                writer.writeUint32(new Uint32(9));
                writer.writeUint32(new Uint32(2));
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("nick", "fan"));
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void nobleTypeAnswerReachesTheCard() {
        core.requestNobleType(7);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        assertEquals(7, ((NobleProtocolRegistry.NobleTypeReq) sent.get(sent.size() - 1).protocol).uid.intValue());

        answerType(7);

        Object[] type = listener.types.get(0);
        assertEquals(7L, type[0]);
        assertEquals(9, type[1]);
        assertEquals(2, type[2]);
        assertEquals("fan", ((Map<?, ?>) type[3]).get("nick"));
    }

    /** Only the user's own answer becomes his noble type. */
    @Test
    public void onlyOwnTypeIsKept() {
        core.requestNobleType(7);
        answerType(7);
        assertNull(core.getNobleType());

        core.requestNobleType(42);
        answerType(42);
        assertEquals(9, core.getNobleType().type);
        assertEquals(2, core.getNobleType().level);
    }
}
