package com.yy.mobile.ui.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** F4: in a mic queue channel, the mic order panel's button puts the user on the queue. */
@RunWith(RobolectricTestRunner.class)
public class MicOrderComponentTest {
    private ActivityController<FragmentActivity> controller;

    @Before
    public void setUp() throws InterruptedException {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        for (int i = 0; i < 50 && ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelType
                == ChannelInfo.ChannelType.NULL_TYPE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinQueueButtonPutsUserOnQueue() throws InterruptedException {
        assertEquals(ChannelInfo.ChannelMode.MicQueue_Mode, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode);
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), MicOrderComponent.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView micText = activity.findViewById(R.id.tv_mic);
        assertEquals("抢麦", micText.getText().toString());

        activity.findViewById(R.id.layout_center).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ICoreManagerBase.getChannelLinkCore().getMicQueue().contains(42L));
        assertNotEquals("抢麦", micText.getText().toString());
    }
}
