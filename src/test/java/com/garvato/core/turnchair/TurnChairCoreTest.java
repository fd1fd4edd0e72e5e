package com.garvato.core.turnchair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The swivel-chair game: the round state and the lottery, as SwivelChairView asks for them. */
@RunWith(RobolectricTestRunner.class)
public class TurnChairCoreTest {

    public static class Listener {
        final List<Object[]> mains = new ArrayList<>();
        final List<Object[]> lotteries = new ArrayList<>();

        @CoreEvent(coreClientClass = ITurnChairClient.class)
        public void onTurnChairMain(int result, String roundId, int roundMode, int roundLeftTime,
                                    ArrayList<Map<String, String>> chairUsers, ArrayList<Integer> betOptions) {
            mains.add(new Object[]{result, roundId, roundMode, roundLeftTime, chairUsers, betOptions});
        }

        @CoreEvent(coreClientClass = ITurnChairClient.class)
        public void onTurnChairLottery(int result, String roundId, int winnerPosition, int winnerId, String winnerName,
                                       int winnerAmount) {
            lotteries.add(new Object[]{result, roundId, winnerPosition, winnerId, winnerName, winnerAmount});
        }
    }

    private final Listener listener = new Listener();
    private ITurnChairCore core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(ITurnChairCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    private static EntCore.SentRequest lastRequest() {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        return sent.get(sent.size() - 1);
    }

    /** A server answer: the JSON text the turn chair messages carry. */
    private static void answer(EntCore.SentRequest request, final IEntProtocol type, final String json) {
        EntCore.getInstance().reply(request.context, new IEntProtocol() {
            public com.yy.mobile.yyprotocol.core.Uint32 getServiceId() {
                return type.getServiceId();
            }

            public com.yy.mobile.yyprotocol.core.Uint32 getCommandId() {
                return type.getCommandId();
            }

            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeString(json);
                packet.setData(writer.toBytes());
            }

            public void decode(ProtoPacket packet) {
            }
        });
    }

    @Test
    public void roundStateAnswerReachesTheViewAndEndsLoading() throws Exception {
        core.queryMain();
        EntCore.SentRequest request = lastRequest();
        assertTrue(request.protocol instanceof TurnChairProtocols.ConfigReq);
        ProtoPacket body = new ProtoPacket();
        request.protocol.encode(body);
        assertEquals("2", new JSONObject(new ProtoReader(body.getData()).readString()).getString("pf"));
        assertTrue(core.isMainLoading());

        answer(request, new TurnChairProtocols.RoundStateRsp(), "{\"result\":0,\"roundId\":\"r7\",\"phase\":2,\"leftTime\":15,"
                + "\"bankerInfo\":[{\"nick\":\"amy\",\"multiple\":\"3\"}],\"infuseInfo\":[10,100]}");

        assertFalse(core.isMainLoading());
        Object[] main = listener.mains.get(0);
        assertEquals(0, main[0]);
        assertEquals("r7", main[1]);
        assertEquals(2, main[2]);
        assertEquals(15, main[3]);
        assertEquals("amy", ((List<Map<String, String>>) main[4]).get(0).get("nick"));
        assertEquals(100, (int) ((List<Integer>) main[5]).get(1));
    }

    /** The lottery's duration runs from the request to the winner's answer. */
    @Test
    public void lotteryAnswerNamesTheWinnerAndTimesTheDraw() throws Exception {
        core.queryLottery("r7");
        EntCore.SentRequest request = lastRequest();
        assertEquals("r7", ((TurnChairProtocols.RoundVersionReq) request.protocol).roundId);
        Thread.sleep(40);
        answer(request, new TurnChairProtocols.WinnerRsp(),
                "{\"result\":0,\"roundId\":\"r7\",\"rank\":4,\"multiple\":5,\"nick\":\"bob\",\"value\":500}");

        assertEquals("bob", listener.lotteries.get(0)[4]);
        assertEquals(4, listener.lotteries.get(0)[2]);
        assertEquals(500, listener.lotteries.get(0)[5]);
        assertTrue(core.getLotteryDuration() >= 40);
    }
}
