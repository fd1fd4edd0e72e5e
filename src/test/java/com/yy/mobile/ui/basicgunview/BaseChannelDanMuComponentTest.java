package com.yy.mobile.ui.basicgunview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.GiftProtocol;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobilelive.ui.gift.IMobileLiveGiftCore;
import com.yy.mobilelive.ui.template.MobileLiveChannelDanMuComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * F2: in a landscape room, another user's channel line runs across the danmu view, and the danmu switch hides and
 * shows it; in a mobile-live room a paid gift broadcast runs across it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BaseChannelDanMuComponentTest {
    private ActivityController<FragmentActivity> controller;
    private ViewGroup danmuView;
    // Items leave again once they have crossed the view, so count them as they come.
    private final List<View> shown = new ArrayList<>();
    private IMobileLiveGiftCore gifts;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (gifts != null) {
            gifts.setReceiveGifts(false);
            gifts.clearGiftItems();
        }
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void attach(BaseDanMuComponent component) {
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), component).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        danmuView = (ViewGroup) ((ViewGroup) component.getView()).getChildAt(0);
        danmuView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void awaitShown() throws InterruptedException {
        // The item is prepared on a worker or a queue, then the view's 300 ms tick takes it.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, shown.size());
    }

    @Test
    public void channelLineRunsAsDanmuAndSwitchHidesIt() throws InterruptedException {
        attach(BaseChannelDanMuComponent.newInstance());
        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, 7, "hi from seven",
                new SparseArray<byte[]>()));
        awaitShown();

        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", false);
        assertEquals(View.INVISIBLE, danmuView.getVisibility());
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, danmuView.getVisibility());
    }

    @Test
    public void paidGiftBroadcastRunsAsDanmuInAMobileLiveRoom() throws InterruptedException {
        attach(MobileLiveChannelDanMuComponent.newInstance());
        // The room's MobileLiveComponent takes gifts while in landscape, and its gift parts have the gift core up.
        gifts = ICoreManagerBase.getCore(IMobileLiveGiftCore.class);
        gifts.setReceiveGifts(true);
        ICoreManagerBase.getCore(GiftCore.class);
        GiftProtocol.PPaidGiftBroadcastSingle gift = new GiftProtocol.PPaidGiftBroadcastSingle();
        gift.TYPE = new Uint32(20001);
        gift.NUM = new Uint32(3);
        gift.FROM_ID = new Uint32(7);
        gift.FROM_NAME = "seven";
        GiftProtocol.PPaidGiftBroadcastMerge broadcast = new GiftProtocol.PPaidGiftBroadcastMerge();
        broadcast.BROADCAST_ARRAY.add(gift);
        EntCore.getInstance().receive(broadcast);
        awaitShown();
    }
}
