package com.yy.mobile.ui.programinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.programinfo.uicore.ProgramInfoProtocols;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The official channel's "next live" preview, driven by the schedule-next broadcast. */
@RunWith(RobolectricTestRunner.class)
public class OfficialPrevAnimManagerTest {

    private OfficialPrevAnimManager manager;
    private View root;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.getCore(AuthVManager.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        root = LayoutInflater.from(activity).inflate(R.layout.fragment_official_program_info, container, true);
        activity.setContentView(container);
        manager = new OfficialPrevAnimManager(activity, null, root, container);
    }

    @After
    public void tearDown() {
        manager.onDestroy();
    }

    private static void broadcast(int type, String name) {
        ProgramInfoProtocols.ScheduleNextRsp rsp = new ProgramInfoProtocols.ScheduleNextRsp();
        rsp.uid = new Uint32(777);
        rsp.name = name;
        rsp.leftTime = new Uint32(10);
        rsp.timeInterval = new Uint32(3);
        rsp.type = type;
        EntCore.getInstance().receive(rsp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void scheduleBroadcastShowsTheNextAnchor() {
        broadcast(1, "next singer");

        assertEquals("next singer", ((TextView) root.findViewById(R.id.tv_next_nickname)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_next_channel_pre).getVisibility());
    }

    @Test
    public void typeZeroBroadcastTakesThePreviewDown() {
        broadcast(1, "next singer");
        broadcast(0, "");

        assertEquals(View.INVISIBLE, root.findViewById(R.id.rl_next_channel_pre).getVisibility());
    }

    @Test
    public void nextLiveReplyAfterTheScreenIsGoneIsDropped() {
        manager.onDestroy();
        manager.new NextLiveResponseListener().handleNextLiveResponse(
                "{\"code\":\"0\",\"data\":{\"uid\":\"9\",\"name\":\"Next Singer\",\"timeLeft\":60,\"timeInterval\":30}}");
    }
}
