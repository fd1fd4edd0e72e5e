package com.yy.mobile.ui.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.yy.mobile.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** F22: the screen-capture live service, started with the capture permission, shows its float bar and its bridge. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureServiceTest {

    @Test
    public void startShowsFloatBarAndStartsBridge() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScreenCaptureService.class);
        start.putExtra("video_record_result", Activity.RESULT_OK);
        start.putExtra("video_record_intent", new Intent());
        start.putExtra("video_orientation", false);

        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1).get();

        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size() > 0);
        assertSame(service, ScreenCaptureBridgeService.serviceInstance);
        Intent bridge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(bridge);
        assertEquals(ScreenCaptureBridgeService.class.getName(), bridge.getComponent().getClassName());
    }
}
