package com.yy.mobile.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.business.ProtocolRegistry;
import com.garvato.core.ent.EntCore;
import com.garvato.core.foundation.LocationCache;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForShow;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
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

import java.util.List;

/**
 * Shop: the anchor's preview shows the shop entry once the shop service grants the anchor a shop; the entry opens
 * the anchor's goods, whose storage asks for its first page and lists the goods the service answers, each with its sold count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorGoodsStorageFragmentTest {
    private final TestHost host = new TestHost(1001);

    @Before
    public void locate() {
        // The host knows where the anchor is.
        LocationCache location = new LocationCache();
        location.province = "P";
        location.city = "C";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(location);
    }

    @After
    public void close() {
        host.close();
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(null);
    }

    /** A shop service answer as the server sends it: service, command, no extend info, then the JSON string as the body. */
    private static byte[] answer(Uint32 command, String json) {
        ProtoWriter body = new ProtoWriter();
        body.writeString(json);
        ProtoWriter packet = new ProtoWriter();
        packet.writeUint32(ProtocolRegistry.Message1005.HEADER);
        packet.writeUint32(command);
        packet.writeUint32(new Uint32(0));
        packet.writeBytes(body.toBytes());
        return packet.toBytes();
    }

    static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            F found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void grantedShopEntryOpensTheGoodsStorage() {
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().putExtra("EXTRA_START_FROM_ANCHOR_PER", 111)));
        View entry = find(room.getSupportFragmentManager(), MobileLivePreviewForShow.class).getView().findViewById(R.id.business_enter);
        assertEquals(View.GONE, entry.getVisibility());
        EntCore.getInstance().receive(answer(ProtocolRegistry.Message1001.CODE, "{\"code\":1}"));
        TestHost.idle(300);
        TestHost.png(room, "shop-entry");
        assertTrue(entry.isShown());
        entry.performClick();

        int sent = EntCore.getInstance().getSentRequests().size();
        Activity goods = host.open(shadowOf(room).getNextStartedActivityForResult().intent);
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        ProtocolRegistry.Message1004 request = null;
        for (EntCore.SentRequest each : requests.subList(sent, requests.size())) {
            if (each.protocol instanceof ProtocolRegistry.Message1004) {
                request = (ProtocolRegistry.Message1004) each.protocol;
            }
        }
        assertTrue(request.payload, request.payload.contains("\"pageNo\":1"));
        assertTrue(request.payload, request.payload.contains("\"pageSize\":10"));

        EntCore.getInstance().receive(answer(ProtocolRegistry.Message1005.CODE, "{\"code\":1,\"total\":2,\"data\":["
                + "{\"itemId\":\"a1\",\"title\":\"Kettle\",\"price\":\"19.9\",\"volume\":12},"
                + "{\"itemId\":\"b2\",\"title\":\"Lamp\",\"price\":\"5\"}]}"));
        TestHost.idle(300);
        TestHost.png(goods, "shop-goods");

        ListView list = TestHost.shown(((PullToRefreshListView) goods.findViewById(R.id.lv_list)).getRefreshableView());
        BusinessGoodsAdapter adapter = (BusinessGoodsAdapter) list.getAdapter();
        assertEquals("Kettle", adapter.getGoodsAt(0).title);
        assertEquals("b2", adapter.getGoodsAt(1).itemId);
        // The server has two goods and both arrived: a footer closes the list and paging stops.
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.isAllLoaded());
        TestHost.shown(list.getChildAt(0));
        assertEquals("Sold 12", ((TextView) TestHost.shown(list.getChildAt(0).findViewById(R.id.txt_buy_cnt))).getText().toString());
    }

    /** The shelves page of a user who is not logged in takes the title bar's edit tap, which turns to done. */
    @Test
    public void loggedOutShelvesTakeTheEditTap() {
        LoginUtil.logout();
        Activity shelves = host.open(new Intent(RuntimeEnvironment.getApplication(), ShelvesActivity.class));
        TextView edit = (TextView) ((SimpleTitleBar) shelves.findViewById(R.id.title_bar_shelves)).getRightView();
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
    }

    /** In a room: the anchor's shop answers its goods; the card of the pushed goods shows its name and price on its own panel. */
    @Test
    public void roomShowsTheCardOfThePushedGoods() {
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        EntCore.getInstance().receive(answer(ProtocolRegistry.Message1001.CODE, "{\"code\":1}"));
        EntCore.getInstance().receive(answer(ProtocolRegistry.Message1015.CODE, "{\"code\":1,\"total\":1,\"mallType\":1,"
                + "\"itemId\":\"t1\",\"data\":[{\"itemId\":\"t1\",\"mallType\":1,\"title\":\"Tea set\",\"price\":\"88\",\"status\":1,\"num\":3}]}"));
        TestHost.idle(300);
        // The first-visit share tip, where this run's room shows it, goes with its own button.
        View share = room.findViewById(R.id.btn_channel_room_share);
        if (share != null && share.isShown()) {
            assertTrue(RoomLayoutsTest.tap(share));
        }
        TestHost.png(room, "room-goods-card");
        Rect card = new Rect();
        TestHost.shown(room.findViewById(R.id.ol_business_bubble_rl)).getGlobalVisibleRect(card);
        for (int id : new int[]{R.id.shop_img, R.id.shop_name_tx, R.id.shop_money_tx}) {
            Rect part = new Rect();
            TestHost.shown(room.findViewById(id)).getGlobalVisibleRect(part);
            assertTrue(card.contains(part));
        }
        assertEquals("Tea set", ((TextView) room.findViewById(R.id.shop_name_tx)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.shop_name_tx)));
    }
}
