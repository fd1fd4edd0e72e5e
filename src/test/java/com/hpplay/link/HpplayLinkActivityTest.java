package com.hpplay.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.apple.dnssd.DNSSD;
import com.duowan.mobile.host.TestHost;
import com.happly.link.R;
import com.hpplay.bean.Danmaku;
import com.hpplay.callback.TaskCallback;
import com.hpplay.device.CastDevice;
import com.hpplay.util.CastDeviceHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * The casting jobs from the device picker opened with a play URL, against a loopback receiver
 * that the dnssd setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class HpplayLinkActivityTest {
    static final String URL = "http://127.0.0.1/live/channel.m3u8";
    LoopbackReceiver tv;
    ActivityController<HpplayLinkActivity> controller;
    HpplayLinkActivity activity;
    final Object[] result = new Object[1];
    final TaskCallback callback = new TaskCallback() {
        @Override
        public void onResultDate(Object value, int what) {
            result[0] = value;
        }
    };

    @Before
    public void setUp() throws Exception {
        tv = new LoopbackReceiver();
        System.setProperty(DNSSD.SETTING, tv.dnssdSetting());
        CastDeviceHolder.browsing = false;
        CastDeviceHolder.getInstance().getDevices().clear();
        // The screen opens on the page of the last push type; a test before may have mirrored.
        LinkManager.getInstance().setPushType(-1);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(HpplayLinkActivity.class, new Intent(app, HpplayLinkActivity.class).putExtra("playurl", URL)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        LinkManager.getInstance().disconnect();
        controller.destroy();
        tv.close();
        System.clearProperty(DNSSD.SETTING);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    ListView deviceList() throws Exception {
        waitFor(() -> activity.videoFragment.adapter != null && activity.videoFragment.adapter.getCount() == 1);
        return (ListView) activity.videoFragment.getView().findViewById(R.id.hpplay_fragment_listview);
    }

    /** Taps the receiver's row where it shows on the screen, as a finger would. */
    static void tapRow(ListView list) throws Exception {
        waitFor(() -> list.getChildCount() == 2);
        View row = TestHost.shown(list.getChildAt(1));
        Rect onScreen = new Rect();
        row.getGlobalVisibleRect(onScreen);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, onScreen.centerX(), onScreen.centerY(), 0);
            row.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        TestHost.idle(500);
    }

    void pickAndConnect() throws Exception {
        tapRow(deviceList());
        waitFor(() -> LinkManager.getInstance().isConnected());
    }

    @Test
    public void findsTheReceiverNamedByTheSetting() throws Exception {
        CastDevice device = (CastDevice) deviceList().getAdapter().getItem(1);
        assertEquals("Loopback TV", device.getName());
        assertEquals("127.0.0.1", device.getIp());
    }

    @Test
    public void pickingTheReceiverMakesItTheVideoTarget() throws Exception {
        ListView list = deviceList();
        tapRow(list);
        assertSame(list.getAdapter().getItem(1), activity.currentDevice);
        // The receiver's row shows its type's picture beside its name.
        TestHost.shown(list.getChildAt(1).findViewById(R.id.item_type_progresbar));
        assertEquals(1, LinkManager.getInstance().getPushType());
    }

    @Test
    public void pickedReceiverIsConnected() throws Exception {
        pickAndConnect();
        assertNotNull(tv.request("GET /server-info"));
        assertTrue(tv.hasReverse());
    }

    @Test
    public void videoUrlIsSentAndTheRowShowsIt() throws Exception {
        pickAndConnect();
        waitFor(() -> tv.request("POST /play") != null);
        assertTrue(tv.request("POST /play").contains("Content-Location: " + URL + "\r\n"));
        waitFor(() -> activity.videoFragment.adapter.getView(0, null, null).findViewById(R.id.item_imageview).isSelected());
    }

    @Test
    public void pickFromTheMirrorPageAsksForScreenCapture() throws Exception {
        deviceList();
        activity.findViewById(R.id.hpplay_mirror_layout).performClick();
        // The pager slides to the mirror page frame by frame, as the screen draws it.
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            TestHost.idle(16);
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
        tapRow((ListView) activity.mirrorFragment.getView().findViewById(R.id.hpplay_fragment_listview));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(2, CastDeviceHolder.connectState);
    }

    @Test
    public void pauseReachesTheReceiver() throws Exception {
        pickAndConnect();
        HpplayConnectControl.getInstance().setRate(callback, 5, false);
        waitFor(() -> result[0] != null);
        assertEquals(Boolean.TRUE, result[0]);
        assertNotNull(tv.request("POST /rate?value=0.000000"));
    }

    @Test
    public void danmakuReachesTheReceiver() throws Exception {
        pickAndConnect();
        HpplayConnectControl.getInstance().pushItem(callback, 6, new Danmaku("u1", "viewer", "hello tv"), 0);
        waitFor(() -> result[0] != null);
        assertEquals(Boolean.TRUE, result[0]);
        String request = tv.request("POST /app_danmu_sendtext ");
        JSONObject body = new JSONObject(request.substring(request.indexOf("\r\n\r\n") + 4));
        assertEquals("hello tv", body.getJSONArray("data").getJSONObject(0).getString("content"));
    }
}
