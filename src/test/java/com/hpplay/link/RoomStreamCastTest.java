package com.hpplay.link;

import static com.hpplay.link.HpplayLinkActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;

import com.apple.dnssd.DNSSD;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.LiveEventBusHolder;
import com.happly.link.R;
import com.hpplay.util.CastDeviceHolder;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;

import fi.iki.elonen.NanoHTTPD;

/**
 * Casting from a room: once the casting screen has linked a TV, each video stream of the room sends the channel's HLS
 * address, as the server of its setting gives it, to that TV.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomStreamCastTest {
    private static final String HLS = "http://127.0.0.1/hls/31_32.m3u8";
    private final TestHost host = new TestHost(3131);
    private LoopbackReceiver tv;
    private NanoHTTPD hlsServer;

    @Before
    public void setUp() throws Exception {
        tv = new LoopbackReceiver();
        System.setProperty(DNSSD.SETTING, tv.dnssdSetting());
        CastDeviceHolder.browsing = false;
        CastDeviceHolder.getInstance().getDevices().clear();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final URI address = URI.create(EnvUriSetting.getServerUrl("hls", null));
        hlsServer = new NanoHTTPD(address.getHost(), address.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return session.getUri().equals(address.getPath() + "/hls/get/client/yy_mobile_tv/0/31/32/2000")
                        ? newFixedLengthResponse("{\"code\":\"0\",\"hls\":\"" + HLS + "\"}")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        hlsServer.start();
    }

    @After
    public void tearDown() throws Exception {
        LinkManager.getInstance().disconnect();
        host.close();
        hlsServer.stop();
        tv.close();
        System.clearProperty(DNSSD.SETTING);
    }

    @Test
    public void roomStreamGoesToTheLinkedTv() throws Exception {
        // The host's casting screen, opened with a video; the user picks the TV.
        final HpplayLinkActivity casting = host.open(new Intent(RuntimeEnvironment.getApplication(), HpplayLinkActivity.class)
                .putExtra("playurl", HpplayLinkActivityTest.URL));
        waitFor(() -> casting.videoFragment.adapter != null && casting.videoFragment.adapter.getCount() == 1);
        ((ListView) casting.videoFragment.getView().findViewById(R.id.hpplay_fragment_listview)).performItemClick(null, 1, 0);
        waitFor(() -> LinkManager.getInstance().isConnected());

        host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", new Intent().setData(Uri.parse("yymobile://channel?sid=31&ssid=32"))));
        StreamInfo video = new StreamInfo();
        video.streamId = 3132;
        video.state = 1;
        // The stream key carries the sub-channel in its high 32 bits.
        video.streamKey = 32L << 32;
        LiveEventBusHolder.getLiveEventBus().post(video);

        waitFor(() -> {
            for (String request : tv.requests) {
                if (request.startsWith("POST /play") && request.contains("Content-Location: " + HLS + "\r\n")) {
                    return true;
                }
            }
            return false;
        });
    }
}
