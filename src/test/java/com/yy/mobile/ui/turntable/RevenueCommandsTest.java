package com.yy.mobile.ui.turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.swivelChair.SwivelChairActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** S7: the host's revenue commands open the turntable and the swivel-chair game, and the screens start. */
@RunWith(RobolectricTestRunner.class)
public class RevenueCommandsTest {
    private Activity host;

    @Before
    public void start() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "player", null);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        LoginUtil.logout();
    }

    private void opens(String action, String key, Class<? extends Activity> screen) {
        Intent command = new Intent(action);
        command.putExtra("KEY", key);
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(host).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing opened", opened);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen, opened).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(!shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    @Test
    public void turnTableCommandOpensTurnTable() {
        opens("START_ACTION_REVENUE", "toTurnTableAttachedActivity", TurnTableAttachedActivity.class);
    }

    @Test
    public void turnChairCommandOpensSwivelChair() {
        opens("LIVE_ACTION_TURN_CHAIR", "ToSwivelChairActivity", SwivelChairActivity.class);
    }
}
