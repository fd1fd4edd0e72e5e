package com.yy.mobile.ui.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.channel.ChannelFlags;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreview;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForShow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The anchor turns the preview to a screen-capture live and starts it; once the screen capture is consented to,
 * the capture service starts with the consent, shows its float bar and starts its bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureServiceTest {

    private final TestHost host = new TestHost(1001);
    private ServiceController<ScreenCaptureService> service;

    @After
    public void settle() {
        if (service != null) {
            service.destroy();
        }
        host.close();
        ChannelFlags.setFirstFlag(false);
        ChannelFlags.setScreenCapturing(false);
    }

    @Test
    public void consentedScreenCaptureLiveStartsTheService() {
        Intent anchor = new Intent().putExtra("EXTRA_START_FROM_ANCHOR_PER", 111);
        MobileLiveChannelActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", anchor));
        View preview = null;
        for (Fragment page : room.template.getComponent(MobileLivePreview.class).getChildFragmentManager().getFragments()) {
            if (page instanceof MobileLivePreviewForShow) {
                preview = page.getView();
            }
        }
        // A finger's tap on the live-mode button, as the window passes it on.
        assertTrue(RoomLayoutsTest.tap(preview.findViewById(R.id.live_setting)));
        // In screen-capture mode the start button is drawn over the capture background, not under it.
        TestHost.idle(100);
        // The first capture's tip reads as one line, left to right: tap to go back to the camera live.
        Rect[] words = new Rect[3];
        int[] tips = {R.id.tips1_text, R.id.tips2_text, R.id.tips3_text};
        for (int i = 0; i < tips.length; i++) {
            words[i] = new Rect();
            TestHost.shown(preview.findViewById(tips[i])).getGlobalVisibleRect(words[i]);
            assertTrue(i == 0 || words[i - 1].right <= words[i].left && words[i - 1].top == words[i].top);
        }
        // The title, the game choice, the location button and its tip each stand clear of the others.
        int[] block = {R.id.title_input, R.id.layout_game_select, R.id.mobilelive_location, R.id.preview_location_tip};
        for (int i = 0; i < block.length; i++) {
            for (int j = i + 1; j < block.length; j++) {
                Rect one = new Rect();
                Rect other = new Rect();
                TestHost.shown(preview.findViewById(block[i])).getGlobalVisibleRect(one);
                TestHost.shown(preview.findViewById(block[j])).getGlobalVisibleRect(other);
                assertFalse(one + " " + other, Rect.intersects(one, other));
            }
        }
        // The white rules line reads on the capture background.
        assertTrue(ColorUtils.calculateContrast(((TextView) TestHost.shown(preview.findViewById(R.id.tv_mobile_live_agree_observe_rules))).getCurrentTextColor(),
                ((GradientDrawable) TestHost.shown(preview.findViewById(R.id.img_record_bg)).getBackground()).getColor().getDefaultColor()) >= 4.5);
        View start = preview.findViewById(R.id.start_live);
        Rect button = new Rect();
        TestHost.shown(start).getGlobalVisibleRect(button);
        View window = room.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        assertEquals(((ColorDrawable) start.getBackground()).getColor(), screen.getPixel(button.left + 2, button.top + 2));
        assertTrue(RoomLayoutsTest.tap(start));

        // The system asks the anchor to consent to the capture of the screen; the anchor agrees.
        ShadowActivity.IntentForResult consent = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(MobileLiveChannelActivity.REQUEST_VIDEO_RECORD, consent.requestCode);
        Intent projection = new Intent("projection");
        shadowOf(room).receiveResult(consent.intent, Activity.RESULT_OK, projection);
        TestHost.idle(1000);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, started.getIntExtra("video_record_result", 0));
        assertEquals("projection", ((Intent) started.getParcelableExtra("video_record_intent")).getAction());
        assertEquals(false, started.getBooleanExtra("video_orientation", true));

        service = Robolectric.buildService(ScreenCaptureService.class, started).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View floatBar = shown.get(shown.size() - 1);
        assertTrue(floatBar.getWidth() > 0 && floatBar.getHeight() > 0);
        assertSame(service.get(), ScreenCaptureBridgeService.serviceInstance);
        Intent bridge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(bridge);
        assertEquals(ScreenCaptureBridgeService.class.getName(), bridge.getComponent().getClassName());
    }

    /** During a screen-capture live the anchor turns the private mode on from the float bar. */
    @Test
    public void floatBarTurnsThePrivateModeOn() {
        Intent started = new Intent(RuntimeEnvironment.getApplication(), ScreenCaptureService.class)
                .putExtra("video_record_result", Activity.RESULT_OK)
                .putExtra("video_record_intent", new Intent("projection"))
                .putExtra("video_orientation", false);
        service = Robolectric.buildService(ScreenCaptureService.class, started).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View floatBar = shown.get(shown.size() - 1);
        TestHost.withText(floatBar, "Private").performClick();
        assertNotNull(TestHost.withText(floatBar, "Show screen"));
    }
}
