package com.yy.mobile.ui.nobleSeat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.duowan.mobile.host.TestHost;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.weekcard.WeekCardProtocols;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

/**
 * F6: the mobile-live room asks for its noble seats when it joins, and the seat list the server sends (on the seat
 * service's own ids, not the week card's) reaches the room's seat strip, as do the seats given up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NobleSeatCoreTest {

    /** Hears what the room's seat strip (NobleSeatController) hears. */
    public static class SeatStrip {
        Vector<NobleSeatData.NobleSeatItem> seats;
        Vector<Uint32> removed;

        @CoreEvent(coreClientClass = INobleSeatClient.class)
        public void onNobleSeatInfoRsp(Vector<NobleSeatData.NobleSeatItem> items) {
            seats = items;
        }

        @CoreEvent(coreClientClass = INobleSeatClient.class)
        public void onNobleSeatInfoRemoveRsp(Vector<Uint32> uids) {
            removed = uids;
        }
    }

    private final SeatStrip strip = new SeatStrip();
    private TestHost host;

    @Before
    public void openRoom() {
        host = new TestHost(42);
        Intent extras = new Intent().putExtra("cid", 100L).putExtra("sid", 200L);
        host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype", extras));
        ICoreManagerBase.addClient(strip);
    }

    @After
    public void closeRoom() {
        ICoreManagerBase.removeClient(strip);
        host.close();
    }

    private static NobleSeatData.NobleSeatItem seat(long uid, int grade) {
        NobleSeatData.NobleSeatItem item = new NobleSeatData.NobleSeatItem();
        item.uid = new Uint32(uid);
        item.grade = new Uint32(grade);
        item.extras.put("icon", "http://face/" + uid);
        return item;
    }

    @Test
    public void seatListIsAskedAtTheJoinAndReachesTheStrip() {
        EntCore.SentRequest asked = null;
        for (EntCore.SentRequest each : EntCore.getInstance().getSentRequests()) {
            asked = each.protocol instanceof NobleSeatData.NobleListReq ? each : asked;
        }
        assertNotNull("the seat list was not asked for", asked);
        assertEquals("20", ((NobleSeatData.NobleListReq) asked.protocol).params.get("limit"));

        NobleSeatData.NobleListRsp reply = new NobleSeatData.NobleListRsp();
        reply.nobleList.add(seat(11, 1));
        reply.nobleList.add(seat(12, 3));
        EntCore.getInstance().reply(asked.context, reply);
        TestHost.idle(500);
        assertEquals(2, strip.seats.size());
        assertEquals(11, strip.seats.get(0).uid.intValue());
        assertEquals("http://face/11", strip.seats.get(0).extras.get("icon"));

        NobleSeatData.NobleRemoveRsp removal = new NobleSeatData.NobleRemoveRsp();
        removal.removedInfo.add(new Uint32(12));
        EntCore.getInstance().receive(removal);
        TestHost.idle(500);
        assertEquals(12, strip.removed.get(0).intValue());
        // The week card's answers keep their own ids.
        assertEquals(WeekCardProtocols.WeekCardGetGiftRsp.class, ProtosMapper.findProtocol(8811, 2));
    }
}
