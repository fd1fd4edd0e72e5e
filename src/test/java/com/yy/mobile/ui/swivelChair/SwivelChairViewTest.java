package com.yy.mobile.ui.swivelChair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.turnchair.ITurnChairCore;
import com.garvato.core.turnchair.TurnChairProtocols;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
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

import java.time.Duration;
import java.util.List;

/** The swivel-chair game page (SwivelChairView, what SwivelChairActivity shows): the round from the server and its clock. */
@RunWith(RobolectricTestRunner.class)
public class SwivelChairViewTest {

    /** A turn-chair reply as the server sends it: one JSON string. */
    private static IEntProtocol reply(final Uint32 command, final String json) {
        return new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return TurnChairProtocols.ServiceIds.requestCmd;
            }

            @Override
            public Uint32 getCommandId() {
                return command;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeString(json);
                packet.setData(w.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    private FragmentActivity activity;
    private SwivelChairView view;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        LoginUtil.login(42, 42, "player", null);
        EntCoreLoader.load();
        ICoreManagerBase.getCore(ITurnChairCore.class);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        view = new SwivelChairView(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void tearDown() {
        view.release();
        LoginUtil.logout();
    }

    private void startRound(int leftTime) throws InterruptedException {
        StringBuilder chairs = new StringBuilder();
        for (int rank = 1; rank <= 7; rank++) {
            chairs.append(rank > 1 ? "," : "").append("{\"nick\":\"anchor").append(rank).append("\",\"rank\":\"").append(rank).append("\"}");
        }
        EntCore.getInstance().receive(reply(TurnChairProtocols.CommandIds.roundStateCmd,
                "{\"result\":0,\"roundId\":\"r1\",\"phase\":0,\"leftTime\":" + leftTime
                        + ",\"bankerInfo\":[" + chairs + "],\"infuseInfo\":[10,100,1000]}"));
        // The round clock beats on its own timer thread, once a second from the start.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stateText() {
        return ((TextView) view.findViewById(R.id.tx_game_state)).getText().toString();
    }

    /** The page asks for the round; a round in betting opens the bets on the clock. */
    @Test
    public void roundFromServerOpensBetting() throws Exception {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        boolean askedForRound = false;
        for (EntCore.SentRequest request : sent) {
            askedForRound |= request.protocol instanceof TurnChairProtocols.ConfigReq;
        }
        assertTrue(askedForRound);

        startRound(30);

        assertEquals("请下注", stateText());
    }

    /** When the betting time runs out the chairs spin and the server is asked for the winner of that round. */
    @Test
    public void bettingRunsOutThenWinnerIsAsked() throws Exception {
        startRound(1);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals("主播转身", stateText());
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        IEntProtocol last = sent.get(sent.size() - 1).protocol;
        assertTrue(last instanceof TurnChairProtocols.RoundVersionReq);
        assertEquals("r1", ((TurnChairProtocols.RoundVersionReq) last).roundId);
    }
}
