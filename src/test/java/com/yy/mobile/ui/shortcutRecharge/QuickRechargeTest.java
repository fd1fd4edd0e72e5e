package com.yy.mobile.ui.shortcutRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.livecore.R;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigType;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.PayCoreImpl;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.gift.GiftSendManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;

/** F26: a gift the user can't pay for opens the quick recharge; the order he makes there goes to the pay gate, and
 * its answer comes back to the panel. */
@RunWith(RobolectricTestRunner.class)
public class QuickRechargeTest {

    public static class PayListener {
        final List<Object[]> recharges = new CopyOnWriteArrayList<>();

        @CoreEvent(coreClientClass = IPayClient.class)
        public void onRecharge(IPayCore.PayType payType, int code, String orderId, String payUrl, String statusMsg) {
            recharges.add(new Object[]{payType, code, statusMsg});
        }
    }

    /** The pay gate at the address of its setting: keeps the data of each order and gives the answer set for it. */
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
            try {
                if ((ADDRESS.getPath() + "/ut/pay.do").equals(session.getUri())) {
                    orders.add(new JSONObject(session.getParms().get("data")));
                }
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
            }
            return newFixedLengthResponse(status, MIME_PLAINTEXT, answer);
        }
    }

    private final PayListener listener = new PayListener();
    private PayGate gate;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws IOException {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(42, 42, "fan", null);
        gate = new PayGate();
        gate.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        ICoreManagerBase.addClient(listener);
        PrefUtil.instance().putInt("pref_recharge_way", 2);
        ShortCutRechargeController.itemDialogShowing = false;
        GiftConfigParser.PaidGiftConfigItem rose = new GiftConfigParser.PaidGiftConfigItem();
        rose.type = 20;
        rose.name = "rose";
        rose.price = 1000;
        GiftConfigParser.getInstance().getGiftMap(GiftConfigType.PaidGift).put(rose.type, rose);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        if (GiftSendManager.hasInstance()) {
            GiftSendManager.getInstance().release();
        }
        GiftSendManager.getOrCreate(activity);
    }

    @After
    public void tearDown() {
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        if (GiftSendManager.hasInstance()) {
            GiftSendManager.getInstance().release();
        }
        GiftConfigParser.getInstance().getGiftMap(GiftConfigType.PaidGift).remove(20);
        ICoreManagerBase.removeClient(listener);
        gate.stop();
        LoginUtil.logout();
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

    /** Taps a button of the panel, then the first item of the picker it opens. */
    private void pickFirst(int button) {
        panel().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ShortCutRechargeItem.TAG))
                .getView().findViewById(R.id.item_container_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Five roses at 10 each: the panel offers 50; the user picks Alipay (WeChat isn't installed) and 100. */
    private void openPanelAndPickAlipayAnd100() {
        EntCore.getInstance().receive(moneyLack(20, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50Y币（50元）", ((TextView) panel().findViewById(R.id.recharge_number_tv)).getText().toString());
        pickFirst(R.id.recharge_type_btn);
        pickFirst(R.id.recharge_moeny_btn);
        assertEquals("支付宝支付", ((TextView) panel().findViewById(R.id.recharge_type_tv)).getText().toString());
        assertEquals("100Y币（100元）", ((TextView) panel().findViewById(R.id.recharge_number_tv)).getText().toString());
    }

    @Test
    public void pickedAmountGoesToThePayGateAndComesBackUnpaid() throws Exception {
        gate.answer = "data={\"statusCode\":\"CODE_PENDING\",\"payUrl\":\"order=7\",\"statusMsg\":\"pending\"}";
        openPanelAndPickAlipayAnd100();

        panel().findViewById(R.id.btn_confirm_recharge).performClick();
        idleUntil(() -> !listener.recharges.isEmpty());

        assertEquals(1, gate.orders.size());
        JSONObject order = gate.orders.get(0);
        assertEquals("100.00", order.getString("amount"));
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
        openPanelAndPickAlipayAnd100();

        panel().findViewById(R.id.btn_confirm_recharge).performClick();
        idleUntil(() -> !listener.recharges.isEmpty());
        assertEquals(-1, listener.recharges.get(0)[1]);

        // The failure reached the panel, so the order in progress is over and a second tap orders again.
        panel().findViewById(R.id.btn_confirm_recharge).performClick();
        idleUntil(() -> listener.recharges.size() > 1);
        assertEquals(2, gate.orders.size());
    }
}
