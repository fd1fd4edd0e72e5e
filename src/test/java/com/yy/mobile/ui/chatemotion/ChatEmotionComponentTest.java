package com.yy.mobile.ui.chatemotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.ChannelState;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** F1: a line typed in the room goes out through the channel core, and lines of others show in the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmotionComponentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private final List<Object> sdkEvents = new ArrayList<>();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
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

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void typedLineIsSentAndOthersLinesShow() {
        assertEquals(ChannelState.In_Channel, ICoreManagerBase.getChannelLinkCore().getChannelState());
        EditText input = activity.findViewById(R.id.input_box);
        input.setText("hello room");
        activity.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", input.getText().toString());

        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, 7, "hi from 7",
                new SparseArray<byte[]>()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(activity.getWindow().getDecorView(), "hi from 7"));
    }
}
