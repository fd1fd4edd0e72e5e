package com.garvato.core.paosao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The user's fan group (pao sao team): asked for once at a time, answered into the group info and its clients. */
@RunWith(RobolectricTestRunner.class)
public class PaoSaoCoreTest {

    public static class Listener {
        final List<Object[]> groups = new ArrayList<>();

        @CoreEvent(coreClientClass = ICavalierClient.class)
        public void onCurrentUserPaoSaoGroupInfo(String teamName, int level, long groupId, String medalUrl, int dType,
                                                 HashMap<String, String> members) {
            groups.add(new Object[]{teamName, level, groupId, medalUrl});
        }
    }

    private final Listener listener = new Listener();
    private PaoSaoCore core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(PaoSaoCore.class);
        // A core made by an earlier test may still wait for the answer to its login request.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        shadowOf(Looper.getMainLooper()).idle();
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    private static int groupRequests() {
        int count = 0;
        for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
            if (request.protocol instanceof PaoSaoProtocol.GroupInfoReq) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void groupAnswerReachesClients() {
        core.requestGroupInfo(42);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = sent.get(sent.size() - 1);
        assertEquals(42, ((PaoSaoProtocol.GroupInfoReq) request.protocol).uid.intValue());

        PaoSaoProtocol.TeamInfoRsp reply = new PaoSaoProtocol.TeamInfoRsp();
        reply.data.put("t_name", "stars");
        reply.data.put("t_level", "3");
        reply.data.put("g_id", "77");
        reply.data.put("t_medal_url", "http://medal");
        EntCore.getInstance().reply(request.context, reply);

        assertEquals("stars", listener.groups.get(0)[0]);
        assertEquals(3, listener.groups.get(0)[1]);
        assertEquals(77L, listener.groups.get(0)[2]);
        assertEquals("stars", core.getGroupInfo().teamName);
    }

    /** While a request waits, another is dropped; after 5 s without an answer a new one may go. */
    @Test
    public void onlyOneRequestWaitsAtATime() {
        int before = groupRequests();
        core.requestGroupInfo(42);
        core.requestGroupInfo(42);
        assertEquals(before + 1, groupRequests());

        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        core.requestGroupInfo(42);
        assertTrue(groupRequests() == before + 2);
    }
}
