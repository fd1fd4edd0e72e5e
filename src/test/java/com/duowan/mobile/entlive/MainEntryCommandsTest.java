package com.duowan.mobile.entlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.business.ProtocolRegistry;
import com.garvato.core.dispensechannel.DispenseChannelProtos;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.garvato.core.ent.EntCore;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.channellinklist.ChannelLinkSubListActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveActivity;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.ui.ylink.ChannelPrepareActivity;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.mobilelive.MobileLiveConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/** The host's commands (mainEntry): each opens its screen with what the command carried. */
@RunWith(RobolectricTestRunner.class)
public class MainEntryCommandsTest {

    private Activity host;

    @Before
    public void start() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent command(String action, String key) {
        Intent command = new Intent(action);
        command.putExtra("KEY", key);
        return command;
    }

    private Intent opened(Intent command) {
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(host).getNextStartedActivity();
        return opened != null ? opened : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent opened) {
        assertNotNull("nothing opened", opened);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }

    /** A channel link (sid, ssid, template) opens the room of that channel. */
    @Test
    public void channelLinkOpensTheRoom() {
        Intent command = command("MAIN_ACTIVITY_ON_NEW_INTENT", "open");
        command.setData(Uri.parse("yymobile://channel?sid=1001&ssid=1002&tpl=16777217"));
        Intent opened = opened(command);
        assertOpens(LiveTemplateActivity.class, opened);
        assertEquals(1001L, opened.getLongExtra("channel_sid", 0));
        assertEquals(1002L, opened.getLongExtra("channel_ssid", 0));
    }

    /** Another app's channel goes through the prepare page. */
    @Test
    public void otherAppChannelGoesThroughThePreparePage() {
        Intent command = command("MAIN_ACTIVITY_ON_NEW_INTENT", "open");
        command.putExtra("mainflag", "gamelive");
        command.putExtra("other_channel_from", "web");
        command.putExtra("channel_sid", 1001L);
        command.putExtra("channel_ssid", 1002L);
        assertOpens(ChannelPrepareActivity.class, opened(command));
    }

    /** The anchor's own live asks a logged-out user to log in first, and opens the anchor's room once logged in. */
    @Test
    public void anchorsOwnLiveNeedsTheLogin() {
        Intent command = command("MAIN_ACTIVITY_ON_NEW_INTENT", "open");
        command.putExtra("EXTRA_START_FROM_ANCHOR_PER", 111);
        Intent login = opened(command);
        assertEquals("host://login?from=MAIN_ON_LOGIN_SUCCEED_FROM_MOBILE_LIVE", String.valueOf(login.getData()));
        LoginUtil.login(5, 5, "user5", ThirdType.None);
        try {
            assertOpens(MobileLiveChannelActivity.class, opened(command));
        } finally {
            LoginUtil.logout();
        }
    }

    /** Another app's user differs from the logged-in one: OK logs the other one in and opens the channel. */
    @Test
    public void otherAccountIsAskedForThenTheChannelOpens() {
        LoginUtil.login(5, 5, "user5", ThirdType.None);
        try {
            Intent command = command("MAIN_ACTIVITY_ON_NEW_INTENT", "open");
            command.putExtra("mainflag", "gamelive");
            command.putExtra("other_channel_from", "web");
            command.putExtra("username", "7");
            command.putExtra("password", "secret");
            command.putExtra("channel_sid", 1001L);
            command.putExtra("channel_ssid", 1002L);
            assertEquals(null, opened(command));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertOpens(ChannelPrepareActivity.class, shadowOf(host).getNextStartedActivity());
            assertEquals(7L, LoginUtil.getUid());
            assertTrue(host.isFinishing());
        } finally {
            LoginUtil.logout();
        }
    }

    /** A mobile live room by channel id. */
    @Test
    public void liveRoomCommandOpensTheMobileLiveRoom() {
        Intent command = command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype");
        command.putExtra("cid", 1001L);
        command.putExtra("sid", 1002L);
        Intent opened = opened(command);
        assertOpens(MobileLiveChannelActivity.class, opened);
        assertEquals(1001L, opened.getLongExtra("channel_sid", 0));
        assertEquals(1002L, opened.getLongExtra("channel_ssid", 0));
    }

    /** After a ticket the channel's type is asked for; a live-plugin answer opens the anchor's room. */
    @Test
    public void ticketChannelOpensWhatTheDispenseAnswerNames() {
        Intent command = command("START_ACTION_LIVE_ROOM", "toChannelAfterTicket");
        command.putExtra("cid", "1001");
        command.putExtra("sid", "1002");
        command.putExtra("fromKey", "ticket");
        assertEquals(null, opened(command));
        EntCore.SentRequest request = EntCore.getInstance().getSentRequests().get(EntCore.getInstance().getSentRequests().size() - 1);
        assertTrue(request.protocol instanceof DispenseChannelProtos.ChannelInfoReq);
        // the server's answer: the same channel, type 1 (a live plug-in room) of anchor 5
        DispenseChannelProtos.ChannelInfoRsp answer = new DispenseChannelProtos.ChannelInfoRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (String text : new String[]{"1001", "1002", "1001", "1002"}) {
                    writer.writeString(text);
                }
                writer.writeUint32(new Uint32(1));
                writer.writeUint32(new Uint32(5));
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        };
        EntCore.getInstance().reply(request.context, answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertOpens(ChannelPrepareActivity.class, opened);
    }

    /** An answer about another channel, arriving first, leaves the ticket's channel waiting for its own. */
    @Test
    public void ticketChannelWaitsForItsOwnAnswer() {
        Intent command = command("START_ACTION_LIVE_ROOM", "toChannelAfterTicket");
        command.putExtra("cid", "1001");
        command.putExtra("sid", "1002");
        command.putExtra("fromKey", "ticket");
        assertEquals(null, opened(command));
        EntCore.SentRequest request = EntCore.getInstance().getSentRequests().get(EntCore.getInstance().getSentRequests().size() - 1);
        EntCore.getInstance().reply(request.context, dispenseAnswer("2001", "2002"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        EntCore.getInstance().reply(request.context, dispenseAnswer("1001", "1002"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertOpens(ChannelPrepareActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /** The server's answer about the asked channel: type 1, a live plug-in room of anchor 5. */
    private static DispenseChannelProtos.ChannelInfoRsp dispenseAnswer(final String sid, final String ssid) {
        return new DispenseChannelProtos.ChannelInfoRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (String text : new String[]{sid, ssid, sid, ssid}) {
                    writer.writeString(text);
                }
                writer.writeUint32(new Uint32(1));
                writer.writeUint32(new Uint32(5));
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        };
    }

    /** The anchor's leave page is told that the anchor was kicked off, and why. */
    @Test
    public void pricyLeaveOpensTheLeavePage() {
        Intent command = command("START_ACTION_MOBILE_LIVE", "toMobileLivePricyLeave");
        command.putExtra("iskickoff", true);
        command.putExtra("errorMsg", "kicked");
        Intent opened = opened(command);
        assertOpens(MobileLiveLeaveActivity.class, opened);
        assertTrue(opened.getBooleanExtra(MobileLiveConstant.KEY_IS_KICK_OFF, false));
        assertEquals("kicked", opened.getStringExtra(MobileLiveConstant.KEY_KICK_OFF_MESSAGE));
    }

    /** The sub-channel picker opens for a result. */
    @Test
    public void subChannelListOpensForResult() {
        Intent command = command("START_ACTION_MOBILE_LIVE", "toSubChannelLinkListForResult");
        command.putExtra("resultCode", 7);
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertOpens(ChannelLinkSubListActivity.class, started.intent);
        assertEquals(7, started.requestCode);
    }

    /** The multi-mic room is LiveTemplateActivity with template 6 on the given channel. */
    @Test
    public void multiMicCommandOpensTemplateSix() {
        Intent command = command("START_ACTION_MULTI_MIC", "toMobileLiveMultiMicActivity");
        command.putExtra("channel_sid", 1001L);
        command.putExtra("channel_ssid", 1002L);
        Intent opened = opened(command);
        assertOpens(LiveTemplateActivity.class, opened);
        assertEquals(6, opened.getIntExtra("template_type", 0));
        assertEquals(1001L, opened.getLongExtra("channel_sid", 0));
        assertEquals(1002L, opened.getLongExtra("channel_ssid", 0));
    }

    /** A shop service answer as the server sends it: service, command, no extend info, then the JSON string as the body. */
    private static byte[] shopAnswer(Uint32 command, String json) {
        ProtoWriter body = new ProtoWriter();
        body.writeString(json);
        ProtoWriter packet = new ProtoWriter();
        packet.writeUint32(ProtocolRegistry.Message1005.HEADER);
        packet.writeUint32(command);
        packet.writeUint32(new Uint32(0));
        packet.writeBytes(body.toBytes());
        return packet.toBytes();
    }

    /** The "Shop" label of the trading button under the view, or null. */
    private static TextView shop(View view) {
        if (view instanceof TextView && "Shop".contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shop(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * In the anchor's live room with a shop, the anchor-open event puts the trading button right of the room's
     * sound-effect button, where the room reports it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anchorOpenEventMovesTheTradingButton() {
        TestHost anchor = new TestHost(1001);
        try {
            MobileLiveChannelActivity room = anchor.open(anchor.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                    new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
            // The server answers the fan group query (no group) and grants the anchor a shop with goods on the shelf.
            EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
            EntCore.getInstance().receive(shopAnswer(ProtocolRegistry.Message1001.CODE, "{\"code\":1}"));
            EntCore.getInstance().receive(shopAnswer(ProtocolRegistry.Message1011.CODE, "{\"code\":1,\"total\":1,\"data\":["
                    + "{\"itemId\":\"a1\",\"title\":\"Kettle\",\"price\":\"19.9\",\"status\":1,\"num\":3}]}"));
            TestHost.idle(500);
            anchor.command("ANCHOR_OPEN_EVENT_LIVEPLUGIN", "ANCHOR_OPEN_LEFT_BUTTON_WIDTH_KEY", null);
            TestHost.png(room, "trading");

            View soundEffect = room.findViewById(R.id.iv_sound_effect);
            View trading = (View) shop(room.findViewById(R.id.live_e_business)).getParent();
            assertTrue(trading.isShown());
            // Its label reads light on the dark room.
            assertTrue(Color.luminance(shop(trading).getCurrentTextColor()) > 0.5f);
            int[] at = new int[2];
            soundEffect.getLocationInWindow(at);
            assertEquals(at[0] + (int) DensityUtil.dip2px(44, room), ((ViewGroup.MarginLayoutParams) trading.getLayoutParams()).leftMargin);
        } finally {
            anchor.close();
        }
    }
}
