package com.yy.mobile.ui.privatechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelOneChat0neMessage;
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

/** F18: a private line typed to a chosen user goes out through the channel core and shows in the chat. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatComponentTest {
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
        PrivateChatComponent chat = PrivateChatComponent.newInstance();
        chat.initData(null, 7);
        chat.show(activity.getSupportFragmentManager(), "privateChat");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
    }

    @Test
    public void typedLineGoesToChosenUserAndShows() {
        View root = chat().getView();
        ((EditText) root.findViewById(R.id.et_input)).setText("hi seven");
        root.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = root.findViewById(R.id.lv_chat);
        assertEquals(1, list.getAdapter().getCount());
        ChannelOneChat0neMessage sent = (ChannelOneChat0neMessage) list.getAdapter().getItem(0);
        assertEquals(7, sent.toUid);
        assertEquals("hi seven", sent.text);
    }

    private PrivateChatComponent chat() {
        return (PrivateChatComponent) activity.getSupportFragmentManager().findFragmentByTag("privateChat");
    }
}
