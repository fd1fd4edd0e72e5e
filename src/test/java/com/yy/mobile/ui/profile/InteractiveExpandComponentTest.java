package com.yy.mobile.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Guest side: in an audience room the share button hands the room's link to the host's share page. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveExpandComponentTest {

    private ActivityController<LiveTemplateActivity> room;

    @Before
    public void startPlugin() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(2626, 2626, "fan", null);
        CoreApiManager.getInstance().putApi(ShareApi.class, new ShareApi());
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
    }

    @After
    public void leaveRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guestSharesTheRoom() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PluginEntryPoint.INSTANCE.mainEntry(new Intent("MAIN_ACTIVITY_ON_NEW_INTENT").putExtra("KEY", "open")
                .setData(Uri.parse("yymobile://channel?sid=26&ssid=26")), host, null);
        shadowOf(Looper.getMainLooper()).idle();
        room = Robolectric.buildActivity(LiveTemplateActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        InteractiveExpandComponent bar = TemplateManager.getInstance().getTemplate(3).getComponent(InteractiveExpandComponent.class);
        assertNotNull(bar);
        bar.getView().findViewById(R.id.btn_share_portrait).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent share = shadowOf(room.get()).getNextStartedActivity();
        assertEquals("share", share.getData().getAuthority());
        String url = share.getData().getQueryParameter("url");
        assertTrue(url, url.contains("/26/26/") && url.contains("&platform=0&config_id="));
    }
}
