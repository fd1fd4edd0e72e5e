package com.yy.mobile.ui.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** S5 START_ACTION_REPLAY: the host's replay commands open the replay, the replay list and the leave page. */
@RunWith(RobolectricTestRunner.class)
public class ReplayCommandsTest {
    private Activity host;

    @Before
    public void startPlugin() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
    }

    private Intent send(Intent command) {
        PluginEntryPoint.INSTANCE.mainEntry(command.setAction("START_ACTION_REPLAY"), host, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(host).getNextStartedActivity();
    }

    private static Intent key(String key) {
        return new Intent().putExtra("KEY", key);
    }

    @Test
    public void replayAndListCommandsOpenTheirPages() {
        Intent replay = send(key("toMobileLiveReplayWithTitle").putExtra("replayId", "r1").putExtra("uid", 1001L)
                .putExtra("playurl", "http://localhost/r1.mp4").putExtra("title", "T"));
        assertEquals(MobileLiveReplayActivity.class.getName(), replay.getComponent().getClassName());
        Robolectric.buildActivity(MobileLiveReplayActivity.class, replay).setup();

        Intent list = send(key("toMobileLivePersonalReplayActivity").putExtra("uid", 1001L));
        assertEquals(MobileLivePersonalReplayActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(MobileLivePersonalReplayActivity.class, list).setup();
    }

    @Test
    public void leavePageShowsViewersOrTheError() {
        Intent leave = send(key("toMobileReplayLeaveWithLandscapeLive").putExtra("anchorId", 1001L)
                .putExtra("replayId", "r1").putExtra("guestNum", 7L));
        Activity page = Robolectric.buildActivity(MobileLiveLeaveActivity.class, leave).setup().get();
        assertEquals("7", ((TextView) page.findViewById(R.id.live_total_watcher)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.error_status_text).getVisibility());

        Intent failed = send(key("toMobileReplayLeaveWithLandscapeLive").putExtra("anchorId", 1001L)
                .putExtra("guestNum", 7L).putExtra("LeaveType", 11).putExtra("errorMsg", "stream lost"));
        page = Robolectric.buildActivity(MobileLiveLeaveActivity.class, failed).setup().get();
        TextView error = (TextView) page.findViewById(R.id.error_status_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("stream lost", error.getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.live_total_watcher)).getText().toString());
    }
}
