package com.yy.mobile.ui.publicchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.OnlineUserListEvent;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** F1: another user's line from the channel shows in the public chat list. */
@RunWith(RobolectricTestRunner.class)
public class PublicChatLiveModelTest {
    private PublicChatLiveModel model;
    private final List<ChannelMessage> shown = new ArrayList<>();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        model = new PublicChatLiveModel();
        model.init(RuntimeEnvironment.getApplication());
        model.setChatCallback(new ChannelMessageListener() {
            @Override
            public void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> messageList) {
                shown.clear();
                shown.addAll(messageList);
            }

            @Override
            public void onGiftMessage(GiftChannelMessage giftChannelMessage) {
            }

            @Override
            public void onMergeMessage(MergeChannelMessage mergeChannelMessage) {
            }
        });
    }

    @After
    public void tearDown() {
        model.release();
        ICoreManagerBase.removeClient(model);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChannelMessage lineShown(long uid, String text) {
        for (ChannelMessage message : shown) {
            if (message.uid == uid && message.text.endsWith(text)) {
                return message;
            }
        }
        return null;
    }

    /** Short steps: the line comes within the model's 500 ms flush, before rooms' 3 s timers. */
    private ChannelMessage waitForLine(long uid, String text) throws InterruptedException {
        for (int i = 0; i < 100 && lineShown(uid, text) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return lineShown(uid, text);
    }

    @Test
    public void anotherUsersLineShowsInPublicChat() throws InterruptedException {
        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, 7, "hi from seven",
                new SparseArray<byte[]>()));
        assertTrue(waitForLine(7, "hi from seven") != null);
    }

    @Test
    public void anotherUsersLineShowsWithHisNick() throws InterruptedException {
        SparseIntArray ints = new SparseIntArray();
        ints.put(1, 8);
        SparseArray<byte[]> bytes = new SparseArray<>();
        bytes.put(100, "eight".getBytes());
        YyLiveSdk.INSTANCE.post(new OnlineUserListEvent(0, 1, System.currentTimeMillis(), 100,
                Collections.singletonList(new UserInfoItem(ints, bytes))));
        // As the user card asks; the channel SDK answers with the record it holds.
        ICoreManagerBase.getChannelLinkCore().requestUserInfo(8);
        for (int i = 0; i < 100 && ICoreManagerBase.getChannelLinkCore().getChannelUserInfo(8L) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 2, System.currentTimeMillis(), 100, 200, 8, "hi from eight",
                new SparseArray<byte[]>()));
        assertEquals("eight", waitForLine(8, "hi from eight").nickname);
    }
}
