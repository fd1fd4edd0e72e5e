package com.yy.mobile.ui.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ent.EntCore;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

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

    /** The server's answer to the replay's record query: one record with its video address. */
    private static void answerRecordQuery(final String videoUrl) {
        EntCore.SentRequest request = EntCore.getInstance().getSentRequests().get(EntCore.getInstance().getSentRequests().size() - 1);
        assertTrue(request.protocol instanceof MobileLiveProtocol.QueryLiveSetRecordReq);
        EntCore.getInstance().reply(request.context, new MobileLiveProtocol.QueryLiveSetRecordRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(1));
                Map<String, String> record = new HashMap<>();
                record.put("live_id", "r1");
                record.put("video_url", videoUrl);
                ProtoMapWriter.writeStringMap(writer, record);
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void replayAndListCommandsOpenTheirPages() {
        Intent replay = send(key("toMobileLiveReplayWithTitle").putExtra("replayId", "r1").putExtra("uid", 1001L)
                .putExtra("playurl", "http://localhost/r1.mp4").putExtra("title", "T"));
        assertEquals(MobileLiveReplayActivity.class.getName(), replay.getComponent().getClassName());
        MobileLiveReplayActivity player = Robolectric.buildActivity(MobileLiveReplayActivity.class, replay).setup().get();
        answerRecordQuery("http://localhost/r1.mp4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component"));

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
