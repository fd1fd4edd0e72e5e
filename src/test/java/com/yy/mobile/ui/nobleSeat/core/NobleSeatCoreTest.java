package com.yy.mobile.ui.nobleSeat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garvato.core.CoreEvent;
import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Vector;

/** The noble seat list the room's seat strip (NobleSeatController) shows, asked for and fed through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NobleSeatCoreTest {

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
    private NobleSeatCore core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(NobleSeatCore.class);
        ICoreManagerBase.addClient(strip);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(strip);
    }

    private static NobleSeatData.NobleSeatItem seat(long uid, int grade, String icon) {
        NobleSeatData.NobleSeatItem item = new NobleSeatData.NobleSeatItem();
        item.uid = new Uint32(uid);
        item.grade = new Uint32(grade);
        item.extras.put("icon", icon);
        return item;
    }

    /** The channel's first page of seats is asked for, and the seats that come back reach the strip. */
    @Test
    public void seatListIsAskedForAndShown() {
        core.requestSeatList(2001);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        NobleSeatData.NobleListReq request = (NobleSeatData.NobleListReq) sent.get(sent.size() - 1).protocol;
        assertEquals(2001, request.uid.intValue());
        assertEquals("0", request.params.get("offset"));
        assertEquals("20", request.params.get("limit"));

        NobleSeatData.NobleListRsp reply = new NobleSeatData.NobleListRsp();
        reply.nobleList.add(seat(11, 1, "http://face/11"));
        reply.nobleList.add(seat(12, 3, ""));
        EntCore.getInstance().receive(reply);

        assertNotNull(strip.seats);
        assertEquals(2, strip.seats.size());
        assertEquals(11, strip.seats.get(0).uid.intValue());
        assertEquals(1, strip.seats.get(0).grade.intValue());
        assertEquals("http://face/11", strip.seats.get(0).extras.get("icon"));
    }

    /** Seats that are given up are named to the strip by uid. */
    @Test
    public void removedSeatsAreNamed() {
        NobleSeatData.NobleRemoveRsp removal = new NobleSeatData.NobleRemoveRsp();
        removal.removedInfo.add(new Uint32(12));
        EntCore.getInstance().receive(removal);

        assertEquals(1, strip.removed.size());
        assertEquals(12, strip.removed.get(0).intValue());
    }
}
