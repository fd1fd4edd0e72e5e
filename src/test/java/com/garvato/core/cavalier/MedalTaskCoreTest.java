package com.garvato.core.cavalier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.mobilelive.ILivePluginCore;
import com.yy.live.plugin.LivePluginCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.duowan.mobile.host.TestHost;
import com.yy.mobile.ui.startask.AbsRechargeTaskProgressController;
import com.yy.mobile.ui.startask.TaskEffectManager;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The medal wall: users' shown medals asked for and answered, and the user's own medals sent along with gifts. */
@RunWith(RobolectricTestRunner.class)
public class MedalTaskCoreTest {

    public static class Listener {
        List<UserMedalInfo> shown;

        @CoreEvent(coreClientClass = ICavalierClient.class)
        public void onPQueryShowedMedalRsp(List<UserMedalInfo> infos) {
            shown = infos;
        }
    }

    private final Listener listener = new Listener();
    private UserMedalCore core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "fan", null);
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(UserMedalCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    /** The answer: code 0 and, per uid, the medal ids shown (the first is the one of highest priority). */
    private static void answerShownMedals(final Map<Long, List<Integer>> medals) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.getInstance().reply(sent.get(sent.size() - 1).context, new TaskProtocol.MedalConfigRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(medals.size()));
                for (Map.Entry<Long, List<Integer>> entry : medals.entrySet()) {
                    writer.writeUint32(new Uint32(entry.getKey()));
                    writer.writeUint32(new Uint32(entry.getValue().size()));
                    for (int id : entry.getValue()) {
                        writer.writeUint32(new Uint32(id));
                    }
                }
                writer.writeUint32(new Uint32(0));
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void shownMedalsReachTheUserCard() {
        core.queryUserMedalInfo(new ArrayList<>(Arrays.asList(new Uint32(7))), TaskProtocol.MEDAL_TYPE.MOB_DATA_CARD);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        TaskProtocol.MedalConfigReq request = (TaskProtocol.MedalConfigReq) sent.get(sent.size() - 1).protocol;
        assertEquals(7, request.types.get(0).intValue());
        assertEquals(TaskProtocol.MEDAL_TYPE.MOB_DATA_CARD, request.type);

        Map<Long, List<Integer>> medals = new HashMap<>();
        medals.put(7L, Arrays.asList(12, 4));
        answerShownMedals(medals);

        assertEquals(7, listener.shown.get(0).uid);
        assertEquals(2, listener.shown.get(0).count);
        assertEquals(12, listener.shown.get(0).MaxPriorityMedalId.intValue());
    }

    /** Only the user's own medals go into a gift's parameters, and a receiver reads the first id back. */
    @Test
    public void ownMedalsGoWithGiftsAndReadBack() {
        Map<String, String> params = new HashMap<>();
        core.fillMedalWallParams(params);
        assertFalse(params.containsKey("UserMedalWallKey"));

        Map<Long, List<Integer>> medals = new HashMap<>();
        medals.put(7L, Arrays.asList(3));
        medals.put(42L, Arrays.asList(12, 4));
        core.queryUserMedalInfo(new ArrayList<Uint32>(), TaskProtocol.MEDAL_TYPE.MOB_DATA_ALL);
        answerShownMedals(medals);

        core.fillMedalWallParams(params);
        assertEquals("[12, 4]", params.get("UserMedalWallKey"));
        assertEquals(12, core.parseComboWeight(params.get("UserMedalWallKey")));
    }

    /** The host's task bar asks for the user's task progress; the noble task the server answers with gets its row. */
    @Test
    public void nobleTaskProgressShowsInTheTaskBar() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout bar = new RelativeLayout(page);
        page.setContentView(bar);
        AbsRechargeTaskProgressController progress = ((LivePluginCore) ICoreManagerBase.getCore(ILivePluginCore.class))
                .createRechargeTaskProgressController(page, bar);
        progress.requestTaskProgress();
        EntCore.SentRequest request = null;
        for (EntCore.SentRequest sent : EntCore.getInstance().getSentRequests()) {
            if (sent.protocol instanceof CavalierProtocols.TaskProgressReq) {
                request = sent;
            }
        }
        // The recharge task is done; the noble task is 30 of 100 on its way.
        EntCore.getInstance().reply(request.context, new CavalierProtocols.TaskProgressListRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeString("{\"result\":0,\"details\":[{\"uid\":42,\"taskType\":512,\"taskCount\":1,\"completeCount\":1,\"awardCount\":[5]},"
                        + "{\"uid\":42,\"taskType\":131072,\"taskCount\":3,\"completeCount\":1,\"value\":30,\"upgradeValue\":70}]}");
                packet.setData(writer.toBytes());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("贵族晋升", ((TextView) bar.findViewById(R.id.star_task_title_tv)).getText().toString());
        progress.release();
    }

    /** A task prompt placed at the screen's edge shows; when it goes, its small icon ends with the listener of that prompt. */
    @Test
    public void taskPromptShowsAndEndsWithItsListener() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout room = new RelativeLayout(page);
        page.setContentView(room);
        final List<String> ended = new ArrayList<>();
        TaskEffectManager effects = new TaskEffectManager(page, room, false, null);
        for (final String prompt : new String[]{"first", "second"}) {
            effects.showStrongEffect(0, 0, 0, 0, 5, 5, new TaskEffectManager.EndListener() {
                @Override
                public void onEnd() {
                    ended.add(prompt);
                }
            });
            effects.updatePanelInfo(prompt + " task done", "claim it", "go");
            TestHost.idle(500);
            assertNotNull(TestHost.withText(room, prompt + " task done"));
            TestHost.idle(8000);
        }
        assertEquals(Arrays.asList("first", "second"), ended);
    }
}
