package com.yy.mobile.ui.shortcutRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.host.TestHost;
import com.duowan.mobile.livecore.R;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.ent.EntCore;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigType;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.PayCoreImpl;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;

/** A gift the user can't pay for opens the quick recharge; the order he makes there goes to the pay gate, and
 * its answer comes back to the panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickRechargeTest {

    public static class PayListener {
        final List<Object[]> recharges = new CopyOnWriteArrayList<>();

        @CoreEvent(coreClientClass = IPayClient.class)
        public void onRecharge(IPayCore.PayType payType, int code, String orderId, String payUrl, String statusMsg) {
            recharges.add(new Object[]{payType, code, statusMsg});
        }
    }

    /**
     * The pay gate at the address of its setting, on the data server: keeps the data of each order and gives the answer
     * set for it; and the gift list the gift config answer names.
     */
    static class PayGate extends NanoHTTPD {
        static final URI ADDRESS = URI.create(PayCoreImpl.PAY_GATE_URL);
        final List<JSONObject> orders = new CopyOnWriteArrayList<>();
        volatile Response.Status status = Response.Status.OK;
        volatile String answer = "";

        PayGate() {
            super(ADDRESS.getHost(), ADDRESS.getPort());
        }

        @Override
        public Response serve(IHTTPSession session) {
            if ("/gift/config.xml".equals(session.getUri())) {
                // One rose at 10 Y; a list of 1000 bytes or fewer counts as a broken download.
                return newFixedLengthResponse("<configData><paid><item PAID_PROPS_TYPE=\"20\" PAID_PROPS_NAME=\"rose\" "
                        + "DWB_PROPS_PRICE=\"1000\" PAID_PROPS_GRADE=\"1\"/><!-- " + String.join("", Collections.nCopies(1000, " "))
                        + " --></paid></configData>");
            }
            if (!(ADDRESS.getPath() + "/ut/pay.do").equals(session.getUri())) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
            try {
                orders.add(new JSONObject(session.getParms().get("data")));
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
            }
            return newFixedLengthResponse(status, MIME_PLAINTEXT, answer);
        }
    }

    private final TestHost host = new TestHost(42);
    private final PayListener listener = new PayListener();
    private PayGate gate;
    private FragmentActivity activity;

    @Before
    public void setUp() throws IOException {
        gate = new PayGate();
        gate.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        ICoreManagerBase.addClient(listener);
        PrefUtil.instance().putInt("pref_recharge_way", 2);
        ShortCutRechargeController.itemDialogShowing = false;
    }

    @After
    public void tearDown() {
        host.close();
        ICoreManagerBase.removeClient(listener);
        gate.stop();
    }

    /** Lets the pay gate's answer (handed to the main looper) come in, for at most 5 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The gift server's answer that the user lacks the money for num gifts of that type. */
    private static GiftProtocol.PSendGiftRsp moneyLack(final int type, final int num) {
        return new GiftProtocol.PSendGiftRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint16(new Uint16(1));
                writer.writeUint32(new Uint32(type));
                writer.writeUint32(new Uint32(num));
                writer.writeUint32(new Uint32(42));
                writer.writeUint32(new Uint32(7));
                writer.writeUint32(new Uint32(7));
                writer.writeString("anchor");
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        };
    }

    private View panel() {
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShortCutRechargeController.class.toString())).getView();
    }

    /** Taps the panel's row of that label, then the picker's row that reads the item: the value beside the label reads it. */
    private void pick(String label, int value, String item) {
        TextView labelView = TestHost.withText(panel(), label);
        assertTrue(RoomLayoutsTest.tap(labelView));
        assertTrue(RoomLayoutsTest.tap(TestHost.withText(((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShortCutRechargeItem.TAG)).getView(), item)));
        TextView valueView = panel().findViewById(value);
        assertEquals(item, valueView.getText().toString());
        int[] at = new int[2], valueAt = new int[2];
        labelView.getLocationOnScreen(at);
        valueView.getLocationOnScreen(valueAt);
        assertEquals(at[1] + labelView.getHeight() / 2, valueAt[1] + valueView.getHeight() / 2);
    }

    /** The last request of the type sent. */
    private static EntCore.SentRequest lastSent(Class<?> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i).protocol)) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    /**
     * In an entertainment room the user sends a rose (10 Y) he can't pay for: the panel offers 10; the user picks
     * Alipay (WeChat isn't installed) and 50.
     */
    private void openPanelAndPickAlipayAnd50() throws InterruptedException {
        activity = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        // The server: no fan group, the anchor 7 on the mic.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(7, 100, true);
        com.yy.mobile.ui.gift.GiftComponentTest.giftIcon(activity.getWindow().getDecorView()).performClick();
        TestHost.idle(300);
        // The gift panel asks for the gift list's address.
        EntCore.getInstance().reply(lastSent(GiftProtocol.PGiftConfigReq.class).context, new GiftProtocol.PGiftConfigRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("109", UrlSettings.DATA_BASE_URL + "/gift/config.xml"));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setBytes(writer.toBytes());
            }
        });
        idleUntil(() -> GiftConfigParser.getInstance().getGiftMap(GiftConfigType.PaidGift).get(20) != null);
        TestHost.idle(300);
        View send = activity.findViewById(com.duowan.mobile.entlive.R.id.fl_send_gift);
        assertTrue(send.isShown());
        send.performClick();
        EntCore.getInstance().reply(lastSent(GiftProtocol.PSendGiftReq.class).context, moneyLack(20, 1));
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(ShortCutRechargeController.class.toString()) != null
                && panel() != null && panel().isShown());
        TestHost.idle(300);
        assertEquals("10Y币（10元）", TestHost.<TextView>shown(panel().findViewById(R.id.recharge_number_tv)).getText().toString());
        pick("Pay with", R.id.recharge_type_tv, "支付宝支付");
        pick("Amount", R.id.recharge_number_tv, "50Y币（50元）");
    }

    @Test
    public void pickedAmountGoesToThePayGateAndComesBackUnpaid() throws Exception {
        gate.answer = "data={\"statusCode\":\"CODE_PENDING\",\"payUrl\":\"order=7\",\"statusMsg\":\"pending\"}";
        openPanelAndPickAlipayAnd50();

        TestHost.shown(panel().findViewById(R.id.btn_confirm_recharge)).performClick();
        idleUntil(() -> !listener.recharges.isEmpty());

        assertEquals(1, gate.orders.size());
        JSONObject order = gate.orders.get(0);
        assertEquals("50.00", order.getString("amount"));
        assertEquals("Zfb", order.getString("chId"));
        assertEquals("42", order.getString("userId"));
        // The Alipay stand-in answers unpaid: the order fails with its memo, and the panel stays open.
        assertEquals(IPayCore.PayType.AliAppPay, listener.recharges.get(0)[0]);
        assertEquals(-1, listener.recharges.get(0)[1]);
        assertEquals("unpaid", listener.recharges.get(0)[2]);
        assertTrue(panel().isShown());
    }

    @Test
    public void failedOrderLetsTheUserOrderAgain() throws InterruptedException {
        gate.status = NanoHTTPD.Response.Status.INTERNAL_ERROR;
        openPanelAndPickAlipayAnd50();

        panel().findViewById(R.id.btn_confirm_recharge).performClick();
        idleUntil(() -> !listener.recharges.isEmpty());
        assertEquals(-1, listener.recharges.get(0)[1]);

        // The failure reached the panel, so the order in progress is over and a second tap orders again.
        panel().findViewById(R.id.btn_confirm_recharge).performClick();
        idleUntil(() -> listener.recharges.size() > 1);
        assertEquals(2, gate.orders.size());
    }
}
