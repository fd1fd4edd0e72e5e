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

/** F3: in a room with someone on the mic, the gift panel sends the chosen gift out through the gift core,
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
        GiftConfigParser.getInstance().getGiftMap(GiftConfigType.PaidGift).remove(20);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        shadowOf(Looper.getMainLooper()).idle();
        LoginUtil.logout();
    }

    @Test
    public void chosenGiftGoesOut() {
        int before = EntCore.getInstance().getSentRequests().size();
        activity.findViewById(R.id.fl_send_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = null;
        for (EntCore.SentRequest each : sent.subList(before, sent.size())) {
            if (each.protocol instanceof GiftProtocol.PSendGiftReq) {
                request = each;
            }
        }
        assertNotNull(request);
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
}
