package com.garvato.core.signin;

import static org.junit.Assert.assertEquals;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.signin.info.SignInRespInfo;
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

/** The daily sign-in of the heart panel: the sign goes out and its answer reaches SendHeartFragment's callback. */
@RunWith(RobolectricTestRunner.class)
public class SignInCoreTest {

    public static class Listener {
        final List<Boolean> successes = new ArrayList<>();
        final List<SignInRespInfo> infos = new ArrayList<>();

        @CoreEvent(coreClientClass = ISignInClient.class)
        public void onSignedIn(boolean success, SignInRespInfo info, Map<String, String> extras) {
            successes.add(success);
            infos.add(info);
        }
    }

    private final Listener listener = new Listener();
    private ISignInCore core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(ISignInCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    private static void answer(final int code) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.getInstance().reply(sent.get(sent.size() - 1).context, new SignInProtocols.SignInResponse() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(code));
                writer.writeString("{\"is_sign\":1,\"prompt\":\"signed\"}");
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("day", "3"));
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void signInAnswerReachesTheHeartPanel() {
        core.signIn(42, "sign", "today");
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        SignInProtocols.SignInRequest request = (SignInProtocols.SignInRequest) sent.get(sent.size() - 1).protocol;
        assertEquals("sign", request.signKey);
        assertEquals("today", request.signValue);

        answer(0);

        assertEquals(true, listener.successes.get(0));
        assertEquals("signed", listener.infos.get(0).prompt);
        assertEquals(1, listener.infos.get(0).is_sign);
        assertEquals(true, listener.infos.get(0).showSuccess);
    }

    /** Codes 0 and 3 are shown successes, 1 and 5 silent successes (already signed), 2 and 4 failures. */
    @Test
    public void resultCodesDecideSuccessAndPrompt() {
        int[] codes = {1, 2, 3, 4, 5};
        for (int code : codes) {
            core.signIn(42, "sign", "today");
            answer(code);
        }
        assertEquals(java.util.Arrays.asList(true, false, true, false, true), listener.successes);
        assertEquals(false, listener.infos.get(0).showSuccess);
        assertEquals(true, listener.infos.get(2).showSuccess);
        assertEquals(false, listener.infos.get(4).showSuccess);
    }
}
