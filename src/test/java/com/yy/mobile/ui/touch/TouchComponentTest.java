package com.yy.mobile.ui.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.basicfunction.BrightnessHolder;
import com.yy.mobile.ui.basicfunction.SlideFunctionsComponent;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A finger dragged to the left over a shown room opens the room's slide menu, whose brightness bar sets the
 * room's brightness and keeps it for the channel, and whose entries answer a finger over the room's bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TouchComponentTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /** A finger put down on the view at (x, y) and moved by dx in steps, then lifted; dx 0 is a tap. */
    private static void drag(View view, float x, float y, float dx) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void leftDragOnShownRoomOpensSlideMenuThatSetsBrightness() {
        host = new TestHost(42);
        Activity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=500&ssid=500"))));
        TestHost.idle(2000);
        View layer = TestHost.shown(room.findViewById(R.id.swipe_loading));
        View menu = TemplateManager.getInstance().getTemplate(3).getComponent(SlideFunctionsComponent.class).getView();
        assertEquals(View.GONE, menu.getVisibility());

        drag(layer, layer.getWidth() * 0.8f, layer.getHeight() / 2f, -layer.getWidth() / 2f);
        TestHost.idle(1000);
        TestHost.shown(menu);
        // The businesses' own entries, such as the week star, write in a light colour on the dark menu.
        TextView weekStar = TestHost.shown(TestHost.withText(menu, "周星"));
        assertTrue(Color.luminance(weekStar.getCurrentTextColor()) > 0.5);

        SeekBar brightness = TestHost.shown((SeekBar) menu.findViewById(R.id.slide_functions_brightness));
        drag(brightness, brightness.getWidth() / 4f, brightness.getHeight() / 2f, 0);
        BrightnessHolder kept = ICoreManagerBase.getCore(IBasicFunctionCore.class).getBrightnessHolder();
        assertTrue(kept.isValid);
        assertEquals(brightness.getProgress(), kept.brightness);
        assertTrue(kept.brightness > 0 && kept.brightness < 128);
        assertEquals(kept.brightness / 255f, room.getWindow().getAttributes().screenBrightness, 0.01f);

        // The menu's entries lie over the room's bottom bar: a finger on the audio mode entry stops the video.
        IMediaVideoBasicCore media = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
        assertFalse(media.getVideoStopFlag());
        assertTrue(RoomLayoutsTest.tap((View) TestHost.withText(menu, "音频模式").getParent()));
        assertTrue(media.getVideoStopFlag());
    }
}
