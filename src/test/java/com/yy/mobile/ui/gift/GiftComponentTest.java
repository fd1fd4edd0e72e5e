package com.yy.mobile.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigType;
import com.garvato.core.gift.GiftProtocol;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** F3: in a room with someone on the mic, the gift panel sends the chosen gift (paid, or free from the backpack) out through the gift core,
 * and the server's answer comes back as the panel's toast. */
@RunWith(RobolectricTestRunner.class)
public class GiftComponentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        ICoreManagerBase.getChannelLinkCore().requestMicJoin();
        shadowOf(Looper.getMainLooper()).idle();
        GiftConfigParser.PaidGiftConfigItem rose = new GiftConfigParser.PaidGiftConfigItem();
        rose.type = 20;
        rose.name = "rose";
        rose.price = 100;
        GiftConfigParser.getInstance().getGiftMap(GiftConfigType.PaidGift).put(rose.type, rose);
        // The panel preselects the gift sent last; here no gift has been sent yet.
        PrefUtil.instance().remove("gift_last_sent_type");
    }

    private void openPanel() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), new GiftComponent()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        EntCore.getInstance().receive(new GiftProtocol.MobFreePropsRsp());
        GiftConfigParser.getInstance().getGiftMap(GiftConfigType.FreeGift).remove(30);
        GiftConfigParser.getInstance().getGiftMap(GiftConfigType.PaidGift).remove(20);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        shadowOf(Looper.getMainLooper()).idle();
        LoginUtil.logout();
    }

    @Test
    public void chosenGiftGoesOut() {
        openPanel();
        int before = EntCore.getInstance().getSentRequests().size();
        activity.findViewById(R.id.fl_send_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EntCore.SentRequest request = sentSince(before, GiftProtocol.PSendGiftReq.class);
        GiftProtocol.PSendGiftReq req = (GiftProtocol.PSendGiftReq) request.protocol;
        assertEquals(20, req.TYPE.intValue());
        assertEquals(42, req.TO_ID.intValue());

        // The user is on the mic himself: the server refuses with result 2, and the panel says so.
        EntCore.getInstance().reply(request.context, new GiftProtocol.PSendGiftRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint16(new Uint16(2));
                writer.writeUint32(new Uint32(20));
                writer.writeUint32(new Uint32(1));
                writer.writeUint32(new Uint32(42));
                writer.writeUint32(new Uint32(42));
                writer.writeUint32(new Uint32(0));
                writer.writeString("fan");
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能把礼物送给自己哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backpackFreeGiftGoesOut() {
        // The server's answer to the free gift query puts a first-send gift in the backpack; the panel selects it.
        GiftConfigParser.FreeGiftConfigItem star = new GiftConfigParser.FreeGiftConfigItem();
        star.type = 30;
        star.name = "star";
        star.business = GiftConfigParser.FreeGiftConfigItem.Business.first_send;
        GiftConfigParser.getInstance().getGiftMap(GiftConfigType.FreeGift).put(star.type, star);
        GiftProtocol.MobFreePropsRsp props = new GiftProtocol.MobFreePropsRsp();
        props.PROPS_INFO_ARRAY.put("30", "1");
        EntCore.getInstance().receive(props);
        openPanel();
        int before = EntCore.getInstance().getSentRequests().size();
        activity.findViewById(R.id.fl_send_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EntCore.SentRequest request = sentSince(before, GiftProtocol.PSendFreeGiftReq.class);
        GiftProtocol.PSendFreeGiftReq req = (GiftProtocol.PSendFreeGiftReq) request.protocol;
        assertEquals(30, req.TYPE.intValue());
        assertEquals(42, req.TO_ID.intValue());

        EntCore.getInstance().reply(request.context, new GiftProtocol.PSendFreeGiftRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{3, 30, 1, 42, 42}) {
                    writer.writeUint32(new Uint32(value));
                }
                writer.writeString("fan");
                writer.writeString("");
                for (int i = 0; i < 4; i++) {
                    ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                }
                packet.setData(writer.toBytes());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你赠送的歌手不在首麦", ShadowToast.getTextOfLatestToast());
    }

    private static EntCore.SentRequest sentSince(int before, Class<?> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = null;
        for (EntCore.SentRequest each : sent.subList(before, sent.size())) {
            if (type.isInstance(each.protocol)) {
                request = each;
            }
        }
        assertNotNull(request);
        return request;
    }
}
