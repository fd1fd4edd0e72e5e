package com.garvato.core.truelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.profile.ProfileCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.truelove.TreasureNewMainEntrance;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** True love: the user's true-love anchors and the push tips come back from the server to the clients. */
@RunWith(RobolectricTestRunner.class)
public class TrueLoveCoreTest {

    /** A server answer whose body the test writes (the replies only decode). */
    public static class ServerAnswer implements IEntProtocol {
        final Uint32 commandId;
        final ProtoWriter body = new ProtoWriter();

        ServerAnswer(Uint32 commandId) {
            this.commandId = commandId;
        }

        @Override
        public Uint32 getServiceId() {
            return TrueLoveProtocols.ServiceIds.mainServiceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        @Override
        public void encode(ProtoPacket packet) {
            packet.setData(body.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }

    public static class Listener {
        final List<Object[]> anchors = new ArrayList<>();
        final List<Object[]> overDue = new ArrayList<>();
        final List<Object[]> pushes = new ArrayList<>();
        final List<ChannelMessage> chat = new ArrayList<>();

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void onAppendChannelMsg(ChannelMessage message) {
            chat.add(message);
        }

        @CoreEvent(coreClientClass = ITrueLoveClient.class)
        public void onAllTloveAnchor(Uint32 result, long uid, Map<Uint32, TrueLoveInfo.TrueLoveUserData> anchors,
                                     Map<String, String> extend) {
            this.anchors.add(new Object[]{result.intValue(), uid, anchors});
        }

        @CoreEvent(coreClientClass = ITrueLoveClient.class)
        public void onQueryIsTLOverDue(long uid, long anchorId, TrueLoveInfo.TrueLoveUserData data) {
            overDue.add(new Object[]{uid, anchorId, data.leftDays.intValue()});
        }

        @CoreEvent(coreClientClass = ITrueLoveClient.class)
        public void onQueryMobPushRsp(long uid, long anchorId, Map<String, String> extend) {
            pushes.add(new Object[]{uid, anchorId, extend.get("type")});
        }
    }

    private final Listener listener = new Listener();
    private ITrueLoveCore core;
    private TestHost host;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(ITrueLoveCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    private static EntCore.SentRequest lastRequest() {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void trueLoveAnchorsAreKeptAndAnswerTheOverDueQuery() {
        core.queryAllTloveAnchorByUid(42);
        EntCore.SentRequest request = lastRequest();
        assertEquals(42, ((TrueLoveProtocols.UserDataReq) request.protocol).uid.intValue());

        TrueLoveInfo.TrueLoveUserData data = new TrueLoveInfo.TrueLoveUserData();
        data.topSid = new Uint32(5);
        data.leftDays = new Uint32(3);
        ServerAnswer answer = new ServerAnswer(TrueLoveProtocols.CommandIds.userDataRspUri);
        answer.body.writeUint32(new Uint32(0));
        answer.body.writeUint32(new Uint32(42));
        answer.body.writeUint32(new Uint32(1));
        answer.body.writeUint32(new Uint32(900));
        data.marshall(answer.body);
        ProtoMapWriter.writeStringMap(answer.body, Collections.<String, String>emptyMap());
        EntCore.getInstance().reply(request.context, answer);

        assertEquals(1, listener.anchors.size());
        assertEquals(42L, listener.anchors.get(0)[1]);
        assertTrue(TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(new Uint32(900)));

        // Only an anchor of the user's true love answers the over-due query, from the kept data.
        assertTrue(core.queryIsDueOver(42, 900));
        assertEquals(3, listener.overDue.get(0)[2]);
        assertFalse(core.queryIsDueOver(42, 901));
        assertEquals(1, listener.overDue.size());
    }

    /**
     * In an entertainment room: following the anchor on the mic shows the treasure icon by the name; a tap opens the
     * group; a finished group task shows its line above the chat.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followingTheAnchorShowsTheTreasureIconThatOpensTheGroup() {
        host = new TestHost(42);
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        // The host knows the anchor's profile; the anchor takes the mic.
        EntUserInfo anchor = new EntUserInfo();
        anchor.uid = 900;
        ((ProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).putProfile(anchor);
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(900, 100, true);
        TestHost.idle(500);
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.basic_live_program_component).findViewById(R.id.img_attention_icon)));
        // The server names the anchor's own room (not a shared one); the badge grows, then leaves the icon.
        ServerAnswer roomId = new ServerAnswer(TrueLoveProtocols.CommandIds.queryStatusRspUri);
        for (int value : new int[]{0, 900, 100}) {
            roomId.body.writeUint32(new Uint32(value));
        }
        ProtoMapWriter.writeStringMap(roomId.body, Collections.singletonMap("channeltype", "2"));
        EntCore.getInstance().reply(lastRequest().context, roomId);
        TestHost.idle(3000);
        TestHost.png(room, "treasure");
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.treasure_icon_new)));
        assertNotNull(RoomLayoutsTest.find(room.getSupportFragmentManager(), TreasureNewMainEntrance.class));

        // A member of the anchor's group (the room's user-data answer) finishes a group task: the push's line shows
        // on the revenue strip at the top of the chat list, and scrolls to its end.
        EntCore.SentRequest userData = null;
        for (EntCore.SentRequest each : EntCore.getInstance().getSentRequests()) {
            userData = each.protocol instanceof TrueLoveProtocols.UserDataReq ? each : userData;
        }
        ServerAnswer member = new ServerAnswer(TrueLoveProtocols.CommandIds.userDataRspUri);
        for (int value : new int[]{0, 42, 1, 900}) {
            member.body.writeUint32(new Uint32(value));
        }
        new TrueLoveInfo.TrueLoveUserData().marshall(member.body);
        ProtoMapWriter.writeStringMap(member.body, Collections.<String, String>emptyMap());
        EntCore.getInstance().reply(userData.context, member);
        ServerAnswer task = new ServerAnswer(TrueLoveProtocols.CommandIds.detailRspUri);
        task.body.writeUint32(new Uint32(42));
        task.body.writeUint32(new Uint32(900));
        Map<String, String> extend = new HashMap<>();
        extend.put("type", "2");
        extend.put("score", "30");
        ProtoMapWriter.writeStringMap(task.body, extend);
        EntCore.getInstance().receive(task);
        TestHost.idle(1000);
        TestHost.png(room, "treasure_task_line");
        ViewGroup strip = room.findViewById(R.id.chatlist_layout).findViewById(R.id.public_chat_revenue);
        TextView line = (TextView) ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertTrue(line.getText().toString().endsWith("42 完成了珍爱团任务，贡献了30积分"));
        Rect shown = new Rect();
        TestHost.shown(line).getGlobalVisibleRect(shown);
        int[] at = new int[2];
        line.getLocationOnScreen(at);
        assertEquals(at[0] + line.getWidth(), shown.right);
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(900, 100, false);
    }

    /** A second first-sign-in tip while the first still shows takes its place and stays its own 3 seconds. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void secondFirstSignInTipStaysItsThreeSeconds() {
        host = new TestHost(42);
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        for (String days : new String[]{"1", "2"}) {
            ServerAnswer signIn = new ServerAnswer(TrueLoveProtocols.CommandIds.listRspUri);
            signIn.body.writeUint32(new Uint32(42));
            signIn.body.writeUint32(new Uint32(900));
            ProtoMapWriter.writeStringMap(signIn.body, Collections.singletonMap("fstlogin", days));
            EntCore.getInstance().receive(signIn);
            TestHost.idle(2000);
        }
        assertEquals("2", TestHost.<TextView>shown(room.findViewById(R.id.fst_treausre_new)).getText().toString());
    }

    @Test
    public void pushTipsOfAnAnchorComeBackToClients() {
        core.queryMobPush(42, 900);
        EntCore.SentRequest request = lastRequest();
        TrueLoveProtocols.DetailReq sent = (TrueLoveProtocols.DetailReq) request.protocol;
        assertEquals(42, sent.uid.intValue());
        assertEquals(900, sent.anchorId.intValue());

        ServerAnswer answer = new ServerAnswer(TrueLoveProtocols.CommandIds.detailRspUri);
        answer.body.writeUint32(new Uint32(42));
        answer.body.writeUint32(new Uint32(900));
        ProtoMapWriter.writeStringMap(answer.body, Collections.singletonMap("type", "2"));
        EntCore.getInstance().reply(request.context, answer);

        assertEquals(1, listener.pushes.size());
        assertEquals(900L, listener.pushes.get(0)[1]);
        assertEquals("2", listener.pushes.get(0)[2]);
    }

    /** A new member's welcome whose extras name the medal but no nickname still reaches the chat. */
    @Test
    public void welcomeWithoutNicknameReachesTheChat() {
        ServerAnswer welcome = new ServerAnswer(TrueLoveProtocols.CommandIds.levelRspUri);
        for (int value : new int[]{0, 3, 1}) {
            welcome.body.writeUint32(new Uint32(value));
        }
        ProtoMapWriter.writeStringMap(welcome.body, Collections.singletonMap("groupMedalName", "fans"));
        EntCore.getInstance().receive(welcome);

        assertEquals(1, listener.chat.size());
        assertEquals("", listener.chat.get(0).nickname);
    }
}
