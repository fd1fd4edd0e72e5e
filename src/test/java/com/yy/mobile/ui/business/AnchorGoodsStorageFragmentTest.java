package com.yy.mobile.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.business.ProtocolRegistry;
import com.garvato.core.ent.EntCore;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** R16 shop: the anchor's goods storage asks the shop service for its first page and lists the goods it answers. */
@RunWith(RobolectricTestRunner.class)
public class AnchorGoodsStorageFragmentTest {

    /** The storage answer as the server sends it: service, command, no extend info, then the JSON string as the body. */
    private static byte[] storageAnswer(String json) {
        ProtoWriter body = new ProtoWriter();
        body.writeString(json);
        ProtoWriter packet = new ProtoWriter();
        packet.writeUint32(ProtocolRegistry.Message1005.HEADER);
        packet.writeUint32(ProtocolRegistry.Message1005.CODE);
        packet.writeUint32(new Uint32(0));
        packet.writeBytes(body.toBytes());
        return packet.toBytes();
    }

    @Test
    public void firstPageIsRequestedAndTheAnsweredGoodsAreListed() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AnchorGoodsStorageFragment storage = AnchorGoodsStorageFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, storage).commitNow();

        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        ProtocolRegistry.Message1004 request = (ProtocolRegistry.Message1004) sent.get(sent.size() - 1).protocol;
        assertTrue(request.payload, request.payload.contains("\"pageNo\":1"));
        assertTrue(request.payload, request.payload.contains("\"pageSize\":10"));

        EntCore.getInstance().receive(storageAnswer("{\"code\":1,\"total\":2,\"data\":["
                + "{\"itemId\":\"a1\",\"title\":\"Kettle\",\"price\":\"19.9\"},"
                + "{\"itemId\":\"b2\",\"title\":\"Lamp\",\"price\":\"5\"}]}"));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((PullToRefreshListView) storage.getView().findViewById(R.id.lv_list)).getRefreshableView();
        BusinessGoodsAdapter adapter = (BusinessGoodsAdapter) list.getAdapter();
        assertEquals("Kettle", adapter.getGoodsAt(0).title);
        assertEquals("b2", adapter.getGoodsAt(1).itemId);
        // The server has two goods and both arrived: a footer closes the list and paging stops.
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.isAllLoaded());
    }
}
