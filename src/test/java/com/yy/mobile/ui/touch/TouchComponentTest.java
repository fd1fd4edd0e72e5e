package com.yy.mobile.ui.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** F27: taps on the room's touch layer reach the room only while the layer is clickable. */
@RunWith(RobolectricTestRunner.class)
public class TouchComponentTest {
    private ActivityController<FragmentActivity> controller;
    private TouchComponent touch;
    private View layer;
    private int clicks;
    private int longClicks;

    private final ITouchListener room = new ITouchListener() {
        @Override
        public void componentOnClick(View view) {
            clicks++;
        }

        @Override
        public boolean componentOnLongClick(View view) {
            longClicks++;
            return true;
        }

        @Override
        public void componentOnLongClick(MotionEvent e) {
        }
    };

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        touch = TouchComponent.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), touch).commitNow();
        touch.setTouchListener(room);
        layer = activity.findViewById(R.id.swipe_loading);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void tapReachesRoomOnlyWhileClickable() {
        layer.performClick();
        assertFalse(layer.performLongClick());
        assertEquals(0, clicks + longClicks);

        touch.setTouchClickable(true);
        layer.performClick();
        assertTrue(layer.performLongClick());
        assertEquals(1, clicks);
        assertEquals(1, longClicks);
    }
}
