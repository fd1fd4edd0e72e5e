package com.yy.mobile.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.profile.ProfileCore;
import com.garvato.core.subscribe.ISubscribeCore;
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

/** F19: the user card of an anchor follows him from its follow button. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoPopupComponentTest {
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
        EntUserInfo anchor = new EntUserInfo();
        anchor.uid = 7;
        anchor.userType = 1;
        ((ProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).putProfile(anchor);
        PersonalInfoPopupComponent.newInstance(7).show(activity.getSupportFragmentManager(), "card");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Runs the card window's pending frame (a traversal) before the dialog goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
    }

    @Test
    public void followFromCardTurnsButtonToUnfollow() {
        View root = activity.getSupportFragmentManager().findFragmentByTag("card").getView();
        TextView follow = root.findViewById(R.id.personal_info_follow);
        assertEquals(activity.getString(R.string.str_gallery_no_guanzhu), follow.getText().toString());

        root.findViewById(R.id.personal_info_follow_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ICoreManagerBase.getCore(ISubscribeCore.class).isSubscribed(7));
        assertEquals("取消关注", follow.getText().toString());
    }
}
