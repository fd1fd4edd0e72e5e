package com.yy.mobile.ui.publicchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.ent.EntCore;
import com.garvato.core.truelove.TrueLoveProtocols;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In a room opened by link, the user's own line and another user's line show in the public chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicChatLiveModelTest {
    private TestHost host;
    private Activity room;

    @Before
    public void openRoom() {
        host = new TestHost(4141);
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
    }

    @After
    public void closeRoom() {
        host.close();
    }

    /** The chat row showing the line; the model flushes its queue on a timer, so real time passes too. */
    private TextView waitForLine(String line) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ListView list = room.findViewById(R.id.basic_live_plugin_chat_screen);
            for (int row = 0; row < list.getChildCount(); row++) {
                TextView text = list.getChildAt(row).findViewById(R.id.tv_chat_content);
                if (text.getText().toString().endsWith(line)) {
                    return text;
                }
            }
            Thread.sleep(20);
            TestHost.idle(50);
        }
        return null;
    }

    @Test
    public void ownAndOtherUsersLinesShow() throws InterruptedException {
        EditText input = room.findViewById(R.id.input_box);
        input.setText("hello room");
        room.findViewById(R.id.btn_send).performClick();
        TestHost.shown(waitForLine("user4141 hello room"));
        assertEquals("", input.getText().toString());
        // A second line within 2 s stays in the box.
        input.setText("too fast");
        room.findViewById(R.id.btn_send).performClick();
        assertEquals("too fast", input.getText().toString());

        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, 7, "hi from seven",
                new SparseArray<byte[]>()));
        assertNotNull(TestHost.shown(waitForLine("hi from seven")));
    }

    /** A true-love welcome from the server, which the room runs as a revenue line. */
    static class Welcome extends TrueLoveProtocols.LevelRsp {
        Welcome(String nick) {
            extend.put("userNick", nick);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter body = new ProtoWriter();
            body.writeUint32(result);
            body.writeUint32(level);
            body.writeUint32(count);
            ProtoMapWriter.writeStringMap(body, extend);
            packet.setData(body.toBytes());
        }
    }

    @Test
    public void revenueLinesGoOnAfterTheRunwayHeldThem() {
        ViewGroup marquee = ((ViewGroup) room.findViewById(R.id.public_chat_marque_ticket_bg).getParent())
                .findViewById(R.id.public_chat_revenue);
        EntCore.getInstance().receive(new Welcome("anna"));
        TestHost.idle(1000);
        assertTrue(((TextView) marquee.getChildAt(0)).getText().toString().contains("anna"));
        // The room's runway shows while anna's line runs, so bob's line waits: once the runway hides, carl's
        // line starts the queue again.
        ((UserMedalCore) ICoreManagerBase.getCore(UserMedalCore.class)).setMarqueeVisible(true);
        EntCore.getInstance().receive(new Welcome("bob"));
        TestHost.idle(6000);
        ((UserMedalCore) ICoreManagerBase.getCore(UserMedalCore.class)).setMarqueeVisible(false);
        EntCore.getInstance().receive(new Welcome("carl"));
        TestHost.idle(1000);
        assertTrue(((TextView) marquee.getChildAt(0)).getText().toString().contains("bob"));
    }
}
