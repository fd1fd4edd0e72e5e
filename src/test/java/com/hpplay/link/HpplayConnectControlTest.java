package com.hpplay.link;

import static com.hpplay.link.HpplayLinkActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hpplay.bean.Danmaku;
import com.hpplay.callback.ConnectCallback;
import com.hpplay.callback.TaskCallback;
import com.hpplay.device.CastDevice;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.Crypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * How the link to a receiver reacts to what the receiver answers or sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HpplayConnectControlTest {
    LoopbackReceiver tv;
    final CastDevice device = new CastDevice();
    final List<String> events = new CopyOnWriteArrayList<String>();
    final List<Object> results = new CopyOnWriteArrayList<Object>();
    final ConnectCallback link = new ConnectCallback() {
        public void onConnected() {
            events.add("connected");
        }

        public void onConnectError() {
            events.add("error");
        }

        public void onConnectionBusy() {
            events.add("busy");
        }

        public void onDisConnect() {
            events.add("disconnected");
        }
    };
    final TaskCallback callback = new TaskCallback() {
        @Override
        public void onResultDate(Object result, int what) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        tv = new LoopbackReceiver();
        device.setIp("127.0.0.1");
        device.setPort(tv.port());
        device.setTag("APK");
        device.setVersion(50);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        HpplayConnectControl.getInstance().releaseAll();
        tv.close();
        AirPlayManager.encrypted = false;
    }

    void connect() throws Exception {
        HpplayConnectControl.getInstance().connectDevice(RuntimeEnvironment.getApplication(), device, link);
        waitFor(() -> events.contains("connected"));
    }

    @Test
    public void busyReceiverRefusesThePush() throws Exception {
        tv.statusByPath.put("/play", "453 Busy");
        connect();
        HpplayConnectControl.getInstance().sendSessionRequest(callback, 0, HpplayLinkActivityTest.URL, 0);
        waitFor(() -> results.size() == 1);
        assertEquals(Boolean.FALSE, results.get(0));
    }

    @Test
    public void pushAnsweredOkSucceedsWhateverDigitsTheReplyHolds() throws Exception {
        tv.headerByPath.put("/play", "X-Request-Id: 84012");
        connect();
        HpplayConnectControl.getInstance().sendSessionRequest(callback, 0, HpplayLinkActivityTest.URL, 0);
        waitFor(() -> results.size() == 1);
        assertEquals(Boolean.TRUE, results.get(0));
    }

    @Test
    public void chineseDanmakuDeclaresItsLengthInBytes() throws Exception {
        connect();
        HpplayConnectControl.getInstance().pushItem(callback, 6, new Danmaku("u1", "观众", "你好"), 0);
        waitFor(() -> results.size() == 1);
        String request = tv.request("POST /app_danmu_sendtext ");
        String body = request.substring(request.indexOf("\r\n\r\n") + 4);
        assertTrue(request.contains("Content-Length: " + body.getBytes("UTF-8").length + "\r\n"));
    }

    @Test
    public void occupiedOrDroppedEventChannelEndsTheLink() throws Exception {
        connect();
        tv.sendEvent("occupy");
        waitFor(() -> events.contains("busy"));
        assertFalse(HpplayConnectControl.getInstance().isSessionActive());
        assertFalse(events.contains("disconnected"));

        events.clear();
        connect();
        tv.closeReverse();
        waitFor(() -> events.contains("disconnected"));
    }

    @Test
    public void heartbeatIsAnswered() throws Exception {
        connect();
        tv.sendEvent("heartbat");
        waitFor(() -> tv.request("HTTP/1.1 200 OK\r\nUpgrade: PTTH/1.0") != null);
    }

    @Test
    public void remoteControlTextIsEncryptedWhenTheReceiverAsksAndRefusedWhenItBreaksTheLine() throws Exception {
        tv.headerByPath.put("/server-info", "LeLink-ET: 1");
        connect();
        waitFor(() -> AirPlayManager.encrypted);
        String command = "{\"key\":\"volume_up\"}";
        HpplayConnectControl.getInstance().sendCustomCommand(callback, 0, command);
        waitFor(() -> results.size() == 1);
        assertEquals(Boolean.TRUE, results.get(0));
        String request = tv.request("POST /remote_control_str");
        String sent = request.split("Content-Location: ")[1].trim();
        assertEquals(command, Crypto.decrypt(Crypto.derive("lebo-key" + ReportUtil.channel), sent, Crypto.derive("lebo-iv" + ReportUtil.channel)));

        tv.requests.clear();
        HpplayConnectControl.getInstance().sendCustomCommand(callback, 0, "up\r\nX-Injected: 1");
        waitFor(() -> results.size() == 2);
        assertEquals(Boolean.FALSE, results.get(1));
        assertNull(tv.request("POST /remote_control_str"));
    }
}
