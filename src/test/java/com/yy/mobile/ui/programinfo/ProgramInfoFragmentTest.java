package com.yy.mobile.ui.programinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.UrlSettings;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoClient;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserCore;
import com.garvato.core.user.UserInfo;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channelofficialInfo.ChannelInfoComponent;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;

import fi.iki.elonen.NanoHTTPD;

/** When the anchor takes the top mic, the program info panel shows the name from the profile the host gave; follow subscribes. */
@RunWith(RobolectricTestRunner.class)
public class ProgramInfoFragmentTest {
    private static final long ANCHOR = 7007;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    private TestHost host;
    private NanoHTTPD server;
    private volatile String schedulePath;

    private void openProgramInfo() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(ANCHOR, ANCHOR, "anchor", null);
        UserInfo anchor = new UserInfo();
        anchor.userId = ANCHOR;
        anchor.nickName = "Anchor Seven";
        ((UserCore) ICoreManagerBase.getCore(IUserCore.class)).putUserInfo(anchor);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), ProgramInfoFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
            server.stop();
            return;
        }
        controller.destroy();
        ICoreManagerBase.getCore(ISubscribeCore.class).unSubscribe(ANCHOR);
        ICoreManagerBase.getChannelLinkCore().requestMicLeave();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAnchorNameAndFollowSubscribes() {
        openProgramInfo();
        ICoreManagerBase.getChannelLinkCore().requestMicJoin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anchor Seven", ((TextView) activity.findViewById(R.id.tv_nick_name)).getText().toString());
        activity.findViewById(R.id.img_attention_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ICoreManagerBase.getCore(ISubscribeCore.class).isSubscribed(ANCHOR));
    }

    /** An official channel's program bar names the next anchor that the server schedules; the bar opens the channel's info and its tabs. */
    @Test
    public void officialChannelShowsTheNextAnchor() throws Exception {
        URI data = URI.create(UrlSettings.PLUGINS_URL);
        server = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().equals("/official/programInfo")) {
                    return newFixedLengthResponse("{\"code\":0,\"data\":[{\"sid\":2020,\"logo\":2}]}");
                }
                if (session.getUri().equals("/channel/nextLiveInfo/2020/2020")) {
                    return newFixedLengthResponse("{\"code\":\"0\",\"data\":{\"uid\":\"9\",\"name\":\"Next Singer\",\"timeLeft\":60,\"timeInterval\":30}}");
                }
                if (session.getUri().startsWith("/official/programPreview")) {
                    schedulePath = session.getUri();
                    return newFixedLengthResponse("{\"code\":0,\"data\":[{\"eventId\":5,\"title\":\"Morning Songs\",\"timeStart\":1700000000,\"fans\":12}]}");
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        };
        server.start();
        host = new TestHost(42);
        // The plug-in has the official channels' list before the user opens one.
        IChannelOfficialInfoCore official = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
        for (int i = 0; i < 100 && !official.hasOfficialProgramInfo(2020); i++) {
            TestHost.idle(100);
            Thread.sleep(20);
        }
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=2020&ssid=2020"))));
        TextView next = room.findViewById(R.id.tv_next_nickname);
        for (int i = 0; i < 50 && !next.isShown(); i++) {
            TestHost.idle(100);
            Thread.sleep(20);
        }
        TestHost.shown(room.findViewById(R.id.tv_next_title));
        assertEquals("Next Singer", TestHost.shown(next).getText().toString());

        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.basic_offical_live_program_component)));
        View info = RoomLayoutsTest.find(room.getSupportFragmentManager(), ChannelInfoComponent.class).getView();
        // Scrolled down, the schedule tab shows its name once; a tap on it opens its page under the tabs.
        ScrollView page = info.findViewById(R.id.custon_scroll_view);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        assertTrue(RoomLayoutsTest.tap(TestHost.withText(info, "Schedule")));
        View schedule = info.findViewById(R.id.page_layout_anchor);
        for (int i = 0; i < 50 && schedule.findViewById(com.garvato.liveapi.R.id.pre_info_d) == null; i++) {
            TestHost.idle(100);
            Thread.sleep(20);
        }
        page.scrollTo(0, page.getChildAt(0).getHeight());
        TestHost.shown(schedule);
        // The schedule page asked for the channel's programs, and the program shows with its thumb under the line
        // of its start and reservations, not over it.
        assertEquals("/official/programPreview/live/2020/2020", schedulePath);
        View reserved = schedule.findViewById(com.garvato.liveapi.R.id.pre_info_d), thumb = schedule.findViewById(com.garvato.liveapi.R.id.pre_thumb_d);
        int[] line = new int[2], picture = new int[2];
        reserved.getLocationInWindow(line);
        thumb.getLocationInWindow(picture);
        assertTrue(reserved.getHeight() > 0 && picture[1] >= line[1] + reserved.getHeight());

        // The server refuses the user's reservation of the program: its button can be pressed again.
        View follow = schedule.findViewById(com.garvato.liveapi.R.id.pre_follow_btn_d);
        follow.performClick();
        assertFalse(follow.isEnabled());
        ICoreManagerBase.notifyClients(IChannelOfficialInfoClient.class, "onReserveProgramPreResult", false, 5, new Uint32(0));
        TestHost.idle(100);
        assertTrue(schedule.findViewById(com.garvato.liveapi.R.id.pre_follow_btn_d).isEnabled());
    }
}
