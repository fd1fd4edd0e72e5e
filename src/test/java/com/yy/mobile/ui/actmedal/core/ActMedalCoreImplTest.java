package com.yy.mobile.ui.actmedal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The activity medals of the room's users: asked for on the first look-up, then kept. */
@RunWith(RobolectricTestRunner.class)
public class ActMedalCoreImplTest {
    private final TestHost host = new TestHost(42);

    @After
    public void tearDown() {
        host.close();
    }

    /** The anchor's medal, once the server has answered, is found again without a second request. */
    @Test
    public void anchorsMedalIsKeptOnceAnswered() {
        // In the channel, the anchor 1001 is put first on the mic.
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        TestHost.idle(100);
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(1001, 100, true);
        TestHost.idle(100);
        assertEquals(1001, ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid());
        ActMedalCore core = ICoreManagerBase.getCore(ActMedalCore.class);
        assertNull(core.getActMedalInfo(1001));

        ActMedalProtocol.MedalListRsp answer = new ActMedalProtocol.MedalListRsp();
        answer.actType = new Uint32(ActMedalCoreImpl.MEDAL_ACT_TYPE_FIRST);
        answer.status = new Uint32(ActMedalCoreImpl.MEDAL_FLAG_ON);
        Map<String, String> medal = new HashMap<>();
        medal.put(ActMedalCoreImpl.UID_KEY, "1001");
        medal.put(ActMedalCoreImpl.SHOW_TYPE_KEY, "0");
        medal.put(ActMedalCoreImpl.MEDAL_INFO_KEY, "12");
        medal.put(ActMedalCoreImpl.URL_KEY, "medal.png");
        answer.medalList.add(medal);
        EntCore.getInstance().receive(answer);
        TestHost.idle(100);
        int sent = EntCore.getInstance().getSentRequests().size();
        assertEquals("12", core.getActMedalInfo(1001).medalName);
        assertEquals(sent, EntCore.getInstance().getSentRequests().size());
    }
}
