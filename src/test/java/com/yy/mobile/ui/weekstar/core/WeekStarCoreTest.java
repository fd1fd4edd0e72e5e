package com.yy.mobile.ui.weekstar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garvato.core.CoreEvent;
import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.pay.IPayClient;
import com.yy.mobile.config.AppConfig;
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The week-star core the room's week-star badge and dan-grade chests rest on, fed from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeekStarCoreTest {

    public static class Listener {
        Object[] rank;
        Object[] grab;

        @CoreEvent(coreClientClass = IWeekStarClient.class)
        public void onWeekStarRankRsp(int result, long anchorId, long cid, Map<String, String> topGifts, Map<String, String> extend) {
            rank = new Object[]{result, anchorId, cid, topGifts};
        }

        @CoreEvent(coreClientClass = IPayClient.class)
        public void onWeekStarGrabChestResult(String treasureId, Uint32 result, Uint32 money, Uint32 band, Uint32 bandMoney,
                                              List<Map<String, String>> users, Map<String, String> extra, String name) {
            grab = new Object[]{treasureId, result.intValue(), money.intValue()};
        }
    }

    /** Server bytes in the layout the week-star replies are read in. */
    private abstract static class Wire implements IEntProtocol {
        private final int service;
        private final int command;

        Wire(int service, int command) {
            this.service = service;
            this.command = command;
        }

        @Override
        public Uint32 getServiceId() {
            return new Uint32(service);
        }

        @Override
        public Uint32 getCommandId() {
            return new Uint32(command);
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            write(w);
            packet.setData(w.toBytes());
        }

        abstract void write(ProtoWriter w);
    }

    private static void writeMapList(ProtoWriter w, List<Map<String, String>> list) {
        w.writeUint32(new Uint32(list.size()));
        for (Map<String, String> map : list) {
            ProtoMapWriter.writeStringMap(w, map);
        }
    }

    private final Listener listener = new Listener();
    private IWeekStarCore core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(IWeekStarCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    /** The anchor's week-star rank reaches the badge with its gifts. */
    @Test
    public void rankReplyReachesWeekStarClients() {
        EntCore.getInstance().receive(new Wire(8817, 2) {
            @Override
            void write(ProtoWriter w) {
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(7));
                w.writeUint32(new Uint32(100));
                ProtoMapWriter.writeStringMap(w, Collections.singletonMap("rank", "3"));
                ProtoMapWriter.writeStringMap(w, Collections.<String, String>emptyMap());
            }
        });

        assertNotNull(listener.rank);
        assertEquals(0, listener.rank[0]);
        assertEquals(7L, listener.rank[1]);
        assertEquals(100L, listener.rank[2]);
        assertEquals("3", ((Map<?, ?>) listener.rank[3]).get("rank"));
    }

    /** A chest grab goes out for that chest, and its result is told to the pay clients (the chest popup). */
    @Test
    public void chestGrabGoesOutAndItsResultComesBack() {
        core.grabRedPacket("chest-9");
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        WeekStarProtocol.GrabTreasureMobReq request = (WeekStarProtocol.GrabTreasureMobReq) sent.get(sent.size() - 1).protocol;
        assertEquals("chest-9", request.treasureId);
        assertEquals("1", request.extendInfo.get("PLATFORM"));

        EntCore.getInstance().receive(new Wire(2301, 32) {
            @Override
            void write(ProtoWriter w) {
                w.writeString("chest-9");
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(520));
                w.writeUint32(new Uint32(1));
                w.writeUint32(new Uint32(0));
                writeMapList(w, Collections.<Map<String, String>>emptyList());
                ProtoMapWriter.writeStringMap(w, Collections.<String, String>emptyMap());
            }
        });

        assertNotNull(listener.grab);
        assertEquals("chest-9", listener.grab[0]);
        assertEquals(520, listener.grab[2]);
    }

    /** The week's gifts are kept for the gift panel until cleared. */
    @Test
    public void weeklyGiftsAreKeptUntilCleared() {
        core.clearWeekGiftList();
        assertNull(core.getWeekGiftList());
        EntCore.getInstance().receive(new Wire(8817, 6) {
            @Override
            void write(ProtoWriter w) {
                w.writeUint32(new Uint32(0));
                writeMapList(w, Collections.singletonList(Collections.singletonMap("type_weekstar_gift_id", "20")));
                ProtoMapWriter.writeStringMap(w, Collections.<String, String>emptyMap());
            }
        });

        assertEquals("20", core.getWeekGiftList().get(0).get("type_weekstar_gift_id"));
        core.clearWeekGiftList();
        assertNull(core.getWeekGiftList());
    }
}
