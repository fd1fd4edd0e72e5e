package com.garvato.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garvato.core.ent.EntCore;
import com.garvato.core.weekcard.IWeekCardClient;
import com.garvato.core.weekcard.WeekCardCore;
import com.garvato.core.weekcard.WeekCardProtocols;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ICoreManagerBaseTest {
    private final WeekCardListener listener = new WeekCardListener();

    public static class WeekCardListener {
        Integer pageIndex;
        Integer pageCount;
        Map<String, String> items;
        int otherClientCalls;

        @CoreEvent(coreClientClass = IWeekCardClient.class)
        public void onWeekCardQueryReceive(int pageIndex, int pageCount, Map<String, String> items) {
            this.pageIndex = pageIndex;
            this.pageCount = pageCount;
            this.items = items;
        }

        @CoreEvent(value = ICoreClient.class)
        public void onWeekCardQueryReceive(int pageIndex, int pageCount, Object items) {
            otherClientCalls++;
        }
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    /** A week card query goes out through the ent core; its reply reaches the subscribed client by name. */
    @Test
    public void replyToCoreRequestReachesSubscribedClient() {
        WeekCardCore core = ICoreManagerBase.getCore(WeekCardCore.class);
        assertSame(core, ICoreManagerBase.getCore(WeekCardCore.class));
        ICoreManagerBase.addClient(listener);

        core.queryPWeekCard();
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = sent.get(sent.size() - 1);
        // The server's reply, written the way WeekCardQueryRsp reads it.
        WeekCardProtocols.WeekCardQueryRsp reply = new WeekCardProtocols.WeekCardQueryRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(2L));
                writer.writeUint32(new Uint32(5L));
                ProtoMapWriter.writeMap(writer, Collections.singletonMap("card", "gold"));
                packet.setData(writer.toBytes());
            }
        };
        EntCore.getInstance().reply(request.context, reply);

        assertEquals(Integer.valueOf(2), listener.pageIndex);
        assertEquals(Integer.valueOf(5), listener.pageCount);
        assertEquals("gold", listener.items.get("card"));
        assertEquals(0, listener.otherClientCalls);
    }

    /** Off the main thread, the call is posted to it; after removeClient nothing arrives. */
    @Test
    public void notifyFromWorkerThreadRunsOnMainThreadAndStopsAfterRemove() throws Exception {
        ICoreManagerBase.addClient(listener);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ICoreManagerBase.notifyClients(IWeekCardClient.class, "onWeekCardQueryReceive", new Object[]{1, 3, null});
            }
        });
        worker.start();
        worker.join();
        assertNull(listener.pageIndex);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(3), listener.pageCount);

        ICoreManagerBase.removeClient(listener);
        ICoreManagerBase.notifyClients(IWeekCardClient.class, "onWeekCardQueryReceive", 7, 7, null);
        assertEquals(Integer.valueOf(3), listener.pageCount);
    }

    /** An interface nobody registered (a host core the host did not hand in) answers null, as its callers test. */
    @Test
    public void interfaceWithoutRegistrationAnswersNull() {
        assertNull(ICoreManagerBase.getCore(Runnable.class));
    }
}
