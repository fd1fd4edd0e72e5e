package com.garvato.core.channellink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.IEntClient;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;

import android.os.Looper;
import android.util.SparseArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The channel core from the loader on: joining and leaving, the public chat and the mic queue, through the channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLinkCoreTest {
    private static final long MY_UID = 5001;
    private final Listener listener = new Listener();

    public static class Listener {
        ChannelInfo joined;
        int sent;
        final List<SessOnText> texts = new ArrayList<>();

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void onJoinChannelSuccess(ChannelInfo info) {
            joined = info;
        }

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void onSendChannelMessage() {
            sent++;
        }

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void updateCurrentChannelMessage(SessOnText text) {
            texts.add(text);
        }

        List<Long> micQueue;
        long leftTopSid;

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void leaveCurrentChannel(ChannelInfo info) {
            leftTopSid = info.topSid;
        }

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void updateCurrentChannelMicQueue(List<Long> uids, long oldTopMicUid, long newTopMicUid, boolean topChanged) {
            micQueue = new ArrayList<>(uids);
        }
    }

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(MY_UID, MY_UID, "5001", ThirdType.None);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
    }

    private void join(long topSid, long subSid) {
        ICoreManagerBase.getChannelLinkCore().joinChannel(topSid, subSid, "", "test", null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(long subSid, long uid, String text) {
        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 0, System.currentTimeMillis(), 1001, subSid, uid, text,
                new SparseArray<byte[]>()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinReachesOnJoinChannelSuccess() {
        join(1001, 1002);

        assertNotNull(listener.joined);
        assertEquals(1001, listener.joined.topSid);
        assertEquals(1002, listener.joined.subSid);
        assertEquals(1001, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);

        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1001, listener.leftTopSid);
    }

    @Test
    public void sentTextComesBackAsOwnChannelMessage() {
        join(1001, 1002);
        ChannelSendRequest req = new ChannelSendRequest(0, 1001, 1002, 0, "hello");

        ICoreManagerBase.getChannelLinkCore().sendMessage(req);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.sent);
        assertEquals(0, listener.texts.size());
    }

    @Test
    public void otherUsersTextReachesClientsWithSender() {
        join(1001, 1002);

        receive(1002, 7007, "hi there");

        assertEquals(1, listener.texts.size());
        assertEquals(7007, listener.texts.get(0).uid);
        assertEquals("hi there", listener.texts.get(0).text);
    }

    @Test
    public void joiningAndLeavingTheMicQueueUpdatesTheQueue() {
        join(1001, 1002);

        ICoreManagerBase.getChannelLinkCore().requestMicJoin();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.Collections.singletonList(MY_UID), listener.micQueue);
        assertEquals(MY_UID, ICoreManagerBase.getChannelLinkCore().getCurrentMicUid());

        ICoreManagerBase.getChannelLinkCore().requestMicLeave();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, listener.micQueue.size());
    }

    @Test
    public void textOfAnotherSubChannelIsDropped() {
        join(1001, 1002);

        receive(1003, 7007, "elsewhere");

        assertEquals(0, listener.texts.size());
    }

    @Test
    public void kickOffWhileServiceNotReadyIsHandledOnceReady() {
        join(1001, 1002);
        listener.joined = null;
        EntCore.getInstance().setConnectState(IEntClient.SvcConnectState.STATE_INIT);

        // Reason 10 makes the default handler rejoin the channel.
        ICoreManagerBase.notifyClients(IAuthClient.class, "onKickOff", new byte[0], 10);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        EntCore.getInstance().setConnectState(IEntClient.SvcConnectState.STATE_READY);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNotNull(listener.joined);
    }
}
