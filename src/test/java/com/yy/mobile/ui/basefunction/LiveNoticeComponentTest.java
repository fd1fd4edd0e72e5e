package com.yy.mobile.ui.basefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.notify.INotifyClient;
import com.yy.mobile.ui.notify.NotifyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's "followed anchor is live" push shows the anchor's notice in the room. */
@RunWith(RobolectricTestRunner.class)
public class LiveNoticeComponentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(42, 42, "fan", null);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), LiveNoticeComponent.newInstance()).commitNow();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LoginUtil.logout();
    }

    private static NotifyInfo liveNotice(long anchor, String nick) {
        NotifyInfo info = new NotifyInfo();
        info.type = 0;
        info.anchorid = anchor;
        info.anchornick = nick;
        info.topchid = 100;
        info.subchid = 200;
        return info;
    }

    @Test
    public void livePushShowsNotice() {
        ICoreManagerBase.notifyClients(INotifyClient.class, "onNotify", liveNotice(7, "singer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));

        TextView nick = activity.findViewById(R.id.tv_nick_name);
        assertEquals("singer", nick.getText().toString());
        assertEquals(View.VISIBLE, ((View) nick.getParent()).getVisibility());
        // Light words on a dark see-through box read over any room.
        int box = ((ColorDrawable) ((View) nick.getParent()).getBackground()).getColor();
        assertTrue(Color.luminance(nick.getCurrentTextColor()) > 0.5f && Color.alpha(box) > 0 && Color.luminance(box) < 0.2f);
    }

    @Test
    public void noticeWithoutNickShows() {
        ICoreManagerBase.notifyClients(INotifyClient.class, "onNotify", liveNotice(9, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tv_nick_name).getParent()).getVisibility());
    }

    @Test
    public void noticeForLoggedOutUserIsDropped() {
        LoginUtil.logout();
        ICoreManagerBase.notifyClients(INotifyClient.class, "onNotify", liveNotice(8, "dancer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        TextView nick = activity.findViewById(R.id.tv_nick_name);
        assertTrue(nick.getText().length() == 0);
    }
}
