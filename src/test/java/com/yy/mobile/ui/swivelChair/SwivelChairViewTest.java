package com.yy.mobile.ui.swivelChair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.turnchair.TurnChairProtocols;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.widget.CustomStrokeTextView;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The swivel-chair game page the host's command opens (SwivelChairView in SwivelChairActivity): the round from the server and its clock. */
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

    private TestHost host;
    private View view;

    /** The host's command opens the game page. */
    @Before
    public void setUp() {
        host = new TestHost(42);
        Activity page = host.open(host.command("LIVE_ACTION_TURN_CHAIR", "ToSwivelChairActivity", null));
        view = ((ViewGroup) page.findViewById(R.id.view_container_rl)).getChildAt(0);
        TestHost.idle(600);
    }

    @After
    public void tearDown() {
        host.close();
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

    /** The page asks for the round; a round in betting opens the bets on the clock: a chip and a chair of the seven take a bet. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundFromServerOpensBetting() throws Exception {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        boolean askedForRound = false;
        for (EntCore.SentRequest request : sent) {
            askedForRound |= request.protocol instanceof TurnChairProtocols.ConfigReq;
        }
        assertTrue(askedForRound);

        startRound(30);

        assertEquals("请下注", stateText());

        // The player has 500 diamonds; the 100 chip and chair 2 place a bet of 100 on its anchor.
        EntCore.getInstance().receive(reply(TurnChairProtocols.CommandIds.playerStatsCmd, "{\"result\":0,\"uid\":42,\"diamondNum\":500}"));
        TestHost.idle(100);
        TestHost.png((Activity) view.getContext(), "swivelchair");
        Set<Rect> spots = new HashSet<>();
        for (int seat = 0; seat < 7; seat++) {
            Rect spot = new Rect();
            TestHost.shown(((ViewGroup) view.findViewById(CHAIRS[seat])).getChildAt(0)).getGlobalVisibleRect(spot);
            spots.add(spot);
        }
        assertEquals(7, spots.size());
        RecyclerView chips = view.findViewById(R.id.betting_btn_list);
        assertEquals(3, chips.getChildCount());
        assertTrue(RoomLayoutsTest.tap(chips.getChildAt(1).findViewById(R.id.btn_bg)));
        int before = EntCore.getInstance().getSentRequests().size();
        assertTrue(RoomLayoutsTest.tap(view.findViewById(R.id.chairPos_container_4).findViewById(R.id.chair_riv)));
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        TurnChairProtocols.QueryBettingReq bet = (TurnChairProtocols.QueryBettingReq) requests.get(requests.size() - 1).protocol;
        assertTrue(requests.size() > before);
        assertEquals(Integer.valueOf(100), bet.betInfo.get(2));
    }

    /** The seats' containers, in the chairs' order. */
    private static final int[] CHAIRS = {R.id.chairPos_container_5, R.id.chairPos_container_4, R.id.chairPos_container_6,
            R.id.chairPos_container_3, R.id.chairPos_container_0, R.id.chairPos_container_1, R.id.chairPos_container_2};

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

    /** A press on a chair that the page takes back (a cancel, not a release) places its bet and leaves the chairs open for the next. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cancelledPressLeavesChairsOpen() throws Exception {
        startRound(30);
        EntCore.getInstance().receive(reply(TurnChairProtocols.CommandIds.playerStatsCmd, "{\"result\":0,\"uid\":42,\"diamondNum\":500}"));
        TestHost.idle(100);
        RecyclerView chips = view.findViewById(R.id.betting_btn_list);
        assertTrue(RoomLayoutsTest.tap(chips.getChildAt(1).findViewById(R.id.btn_bg)));
        View chair = view.findViewById(R.id.chairPos_container_4).findViewById(R.id.chair_riv);
        int before = EntCore.getInstance().getSentRequests().size();

        Rect onScreen = new Rect();
        TestHost.shown(chair).getGlobalVisibleRect(onScreen);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            chair.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, onScreen.centerX(), onScreen.centerY(), 0));
        }
        // The server takes the bet of 100 on chair 2.
        EntCore.getInstance().receive(reply(TurnChairProtocols.CommandIds.bettingInfoCmd,
                "{\"result\":0,\"roundId\":\"r1\",\"type\":1,\"totalNum\":100,\"betInfo\":{\"2\":100}}"));
        TestHost.idle(300);
        assertTrue(RoomLayoutsTest.tap(chair));

        int bets = 0;
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : requests.subList(before, requests.size())) {
            bets += request.protocol instanceof TurnChairProtocols.QueryBettingReq ? 1 : 0;
        }
        assertEquals(2, bets);
    }

    /** A bet amount in a box of fixed size: when its number changes, its outline is drawn around the new number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void amountOutlineFollowsItsNumber() {
        CustomStrokeTextView changed = amount("8");
        changed.setText("888");
        assertTrue(drawn(changed).sameAs(drawn(amount("888"))));
    }

    /** An amount as the seat sets it (size, outline, colours), in a box of 100 by 40 px on the page. */
    private CustomStrokeTextView amount(String text) {
        CustomStrokeTextView amount = new CustomStrokeTextView(view.getContext());
        amount.setStroke(18, 8, 151, 72, 33);
        amount.setTextColor(Color.rgb(255, 249, 223));
        amount.setText(text);
        ((ViewGroup) view).addView(amount, new ViewGroup.LayoutParams(100, 40));
        TestHost.idle(100);
        return amount;
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
