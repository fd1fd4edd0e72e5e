package com.yy.live.module.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.garvato.core.signin.SignInProtocols;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

/**
 * In an entertainment room the slide menu's heart entry opens the send-heart panel, which shows today's sign-in
 * state as the server answers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendHeartModuleTest {
    private final TestHost host = new TestHost(42);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void heartEntryOpensThePanelWithTodaysSignIn() {
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=11&ssid=11&tpl=16777217"))));
        room.findViewById(R.id.btn_slide_menu_portrait).performClick();
        TestHost.idle(300);
        // The slide menu lists the entries that the room's modules registered: the heart one is tapped.
        for (ActionInfo action : ICoreManagerBase.getCore(IBasicFunctionCore.class).getActionInfos()) {
            if ("sendModule".equals(action.actionTag)) {
                action.callBack.getView().performClick();
            }
        }
        TestHost.idle(300);

        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest details = requests.get(requests.size() - 1);
        assertTrue(details.protocol instanceof SignInProtocols.SignDetailsTodayRequest);
        EntCore.getInstance().reply(details.context, new SignInProtocols.SignDetailsTodayResponse() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeString("{\"is_sign\":1,\"desc\":\"signed 3 days\",\"btn_content\":\"signed\"}");
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(300);
        TestHost.png(room, "heart");
        assertEquals("signed 3 days", TestHost.<TextView>shown(room.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("signed", TestHost.<TextView>shown(room.findViewById(R.id.btn_sign)).getText().toString());
        // Signed already: the button, on the panel over the room, opens the host's sign-in details.
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.btn_sign)));
        assertEquals("host://signDetail", shadowOf(room).getNextStartedActivity().getDataString());
    }
}
