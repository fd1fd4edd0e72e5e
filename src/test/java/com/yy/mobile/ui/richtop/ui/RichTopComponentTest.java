package com.yy.mobile.ui.richtop.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.richtop.core.RichTopProtocol;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** F13: in a live room a tap on the contribution view opens the contribution list, which shows the givers the server names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RichTopComponentTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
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
                extend.put("sub_cid", "100");
                ProtoMapWriter.writeStringMap(w, extend);
                packet.setData(w.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    @Test
    public void contributionTapOpensWeekRankWithGivers() {
        host = new TestHost(42);
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        int sent = EntCore.getInstance().getSentRequests().size();

        // The live room's header (the contribution view's place) is laid out by the room's layout.
        room.findViewById(R.id.mobile_live_new_richtop_layout).performClick();
        TestHost.idle(300);
        boolean asked = false;
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : requests.subList(sent, requests.size())) {
            asked |= request.protocol instanceof RichTopProtocol.QueryWeekRankReq;
        }
        assertTrue(asked);

        EntCore.getInstance().receive(weekRank("big giver"));
        TestHost.idle(300);
        Fragment list = room.getSupportFragmentManager().findFragmentByTag("RichTopAccess");
        assertTrue(shows(TestHost.shown(list.getView()), "big giver"));
    }
}
