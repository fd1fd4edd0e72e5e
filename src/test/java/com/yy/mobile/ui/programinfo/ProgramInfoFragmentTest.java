package com.yy.mobile.ui.programinfo;

import static org.junit.Assert.assertEquals;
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
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserCore;
import com.garvato.core.user.UserInfo;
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

/** F20: when the anchor takes the top mic, the program info panel shows the name from the profile the host gave; follow subscribes. */
@RunWith(RobolectricTestRunner.class)
public class ProgramInfoFragmentTest {
    private static final long ANCHOR = 7007;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(ANCHOR, ANCHOR, "anchor", null);
        UserInfo anchor = new UserInfo();
        anchor.userId = ANCHOR;
        anchor.nickName = "Anchor Seven";
        ((UserCore) ICoreManagerBase.getCore(IUserCore.class)).putUserInfo(anchor);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), ProgramInfoFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ICoreManagerBase.getCore(ISubscribeCore.class).unSubscribe(ANCHOR);
        ICoreManagerBase.getChannelLinkCore().requestMicLeave();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAnchorNameAndFollowSubscribes() {
        ICoreManagerBase.getChannelLinkCore().requestMicJoin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anchor Seven", ((TextView) activity.findViewById(R.id.tv_nick_name)).getText().toString());
        activity.findViewById(R.id.img_attention_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ICoreManagerBase.getCore(ISubscribeCore.class).isSubscribed(ANCHOR));
    }
}
