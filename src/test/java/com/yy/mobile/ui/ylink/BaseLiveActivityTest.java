package com.yy.mobile.ui.ylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.liveapi.common.ILiveComponentClient;
import com.yy.mobile.ui.basefunction.BasicLivePushComponent;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The room's layout settles: turned to landscape by its rotate button it lays out in the new size, and a popup the
 * host asks for shows over it; then no layout pass follows another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BaseLiveActivityTest {
    private TestHost host;
    private ActivityController<LiveTemplateActivity> room;

    @After
    public void tearDown() {
        room.pause().stop().destroy();
        host.close();
    }

    @Test
    public void roomTurnsToLandscapeAndShowsAPopup() {
        host = new TestHost(42);
        Intent started = host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=700&ssid=700")));
        room = Robolectric.buildActivity(LiveTemplateActivity.class, started).setup();
        LiveTemplateActivity activity = room.get();
        TestHost.idle(2000);

        activity.findViewById(R.id.btn_rotate_portrait).performClick();
        // The system turns the screen as the room asked.
        RuntimeEnvironment.setQualifiers("+land");
        room.configurationChange();
        TestHost.idle(2000);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        View screen = activity.getWindow().getDecorView();
        assertTrue(screen.getWidth() > screen.getHeight());

        ICoreManagerBase.notifyClients(ILiveComponentClient.class, "onShowPopupComponent", BasicLivePushComponent.class, new Bundle());
        TestHost.idle(1000);
        BasicLivePushComponent pushList = TemplateManager.getInstance().getTemplate(3).getComponent(BasicLivePushComponent.class);
        assertTrue(pushList.isShowing());
        TestHost.shown(pushList.getView());

        // Settled, the room lays out no more until something changes: at most once, for the online count's 3 s refresh.
        final int[] layouts = new int[1];
        screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layouts[0]++;
            }
        });
        TestHost.idle(1000);
        assertTrue(layouts[0] <= 1);
    }
}
