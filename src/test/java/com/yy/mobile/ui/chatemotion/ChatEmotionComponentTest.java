package com.yy.mobile.ui.chatemotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelState;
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

/** F1: a line typed in the room goes out through the channel core, at most one each 2 s. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmotionComponentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), ChatEmotionComponent.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
    }

    /** The channel's echo of the user's own line, which the channel core hands on as onSendChannelMessage. */
    public static class EchoCounter {
        int echoes;

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void onSendChannelMessage() {
            echoes++;
        }
    }

    @Test
    public void typedLineGoesOutThroughChannelCore() {
        assertEquals(ChannelState.In_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
        EchoCounter counter = new EchoCounter();
        ICoreManagerBase.addClient(counter);
        EditText input = activity.findViewById(R.id.input_box);
        input.setText("hello room");
        activity.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", input.getText().toString());
        assertEquals(1, counter.echoes);

        input.setText("too fast");
        activity.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("too fast", input.getText().toString());
        assertEquals(1, counter.echoes);
        ICoreManagerBase.removeClient(counter);
    }
}
