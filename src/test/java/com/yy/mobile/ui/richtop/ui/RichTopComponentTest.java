package com.yy.mobile.ui.richtop.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.richtop.core.RichTopProtocol;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** F13: the room's contribution list asks for the week rank and shows the givers the server names. */
@RunWith(RobolectricTestRunner.class)
public class RichTopComponentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), RichTopComponent.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The week rank reply as the server sends it: result, offset, limit, total, the rank rows, then the channel. */
    private static IEntProtocol weekRank(final String nick) {
        return new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return RichTopProtocol.QueryWeekRankRsp.SERVICE_ID;
            }

            @Override
            public Uint32 getCommandId() {
                return RichTopProtocol.QueryWeekRankRsp.COMMAND_ID;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(0));
                w.writeUint32(new Uint32(50));
                w.writeUint32(new Uint32(1));
                w.writeUint32(new Uint32(1));
                w.writeUint32(new Uint32(3));
                w.writeUint32(RichTopProtocol.PROTO_ID_7003);
                w.writeString("7");
                w.writeUint32(RichTopProtocol.PROTO_ID_7004);
                w.writeString(nick);
                w.writeUint32(RichTopProtocol.PROTO_ID_8001);
                w.writeString("9999");
                Map<String, String> extend = new HashMap<>();
                extend.put("cid", "100");
                extend.put("sub_cid", "200");
                ProtoMapWriter.writeStringMap(w, extend);
                packet.setData(w.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    @Test
    public void weekRankReplyShowsGivers() {
        boolean asked = false;
        for (EntCore.SentRequest request : EntCore.getInstance().getSentRequests()) {
            asked |= request.protocol instanceof RichTopProtocol.QueryWeekRankReq;
        }
        assertTrue(asked);

        EntCore.getInstance().receive(weekRank("big giver"));
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.findViewById(com.duowan.mobile.entlive.R.id.list_contribution);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertTrue(shows(list, "big giver"));
    }
}
