package com.garvato.core.paosao;

import static org.junit.Assert.assertEquals;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The anchor's wish: asked for by uid, answered into the wish state and the wish views' callback. */
@RunWith(RobolectricTestRunner.class)
public class WishsTaskCoreTest {

    public static class Listener {
        final List<Object[]> wishes = new ArrayList<>();

        @CoreEvent(coreClientClass = IWishsTaskClient.class)
        public void onQuerAnchorWishesNotify(int result, long anchorId, int count, String content, int type, int status,
                                             int level) {
            wishes.add(new Object[]{result, anchorId, content, type});
        }
    }

    private final Listener listener = new Listener();
    private IWishsTask core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(IWishsTask.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    private String askWish(long anchorId) {
        core.queryAnchorWish(anchorId);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = sent.get(sent.size() - 1);
        assertEquals(anchorId, ((PaoSaoMessages.QueryAnchorWishReq) request.protocol).uid.longValue());
        return request.context;
    }

    private static PaoSaoMessages.AnchorWishRsp answer(int result, long anchorId) {
        PaoSaoMessages.AnchorWishRsp rsp = new PaoSaoMessages.AnchorWishRsp();
        rsp.result = new Uint32(result);
        rsp.uid = new Uint32(anchorId);
        rsp.content = "sing";
        rsp.type = new Uint32(2);
        rsp.status = new Uint32(1);
        return rsp;
    }

    @Test
    public void anchorWishReachesTheViewsAndStartsTheTask() {
        EntCore.getInstance().reply(askWish(7), answer(0, 7));

        assertEquals(1, listener.wishes.size());
        assertEquals(7L, listener.wishes.get(0)[1]);
        assertEquals("sing", listener.wishes.get(0)[2]);
        assertEquals(4, core.getWishState());
        assertEquals(2, core.getTaskType());
        assertEquals(1, core.getTaskStatus());
    }

    /** Result 1 (no wish) is only logged; any other failure reaches the views and marks the wish as none. */
    @Test
    public void failedAnswersLeaveNoTask() {
        core.setWishState(4);
        EntCore.getInstance().reply(askWish(7), answer(1, 7));
        assertEquals(0, listener.wishes.size());
        assertEquals(4, core.getWishState());

        EntCore.getInstance().reply(askWish(7), answer(3, 7));
        assertEquals(1, listener.wishes.size());
        assertEquals(2, core.getWishState());
    }
}
