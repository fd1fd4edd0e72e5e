package com.yy.mobile.ui.ylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;

import com.garvato.core.dispensechannel.DispenseChannelProtos;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

/**
 * The prepare page, reached by another app's channel, shows its loading logo, asks for the channel's type and
 * opens the room of the answer, or the channel after 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPrepareActivityTest {

    private TestHost host;

    /** Leaves the channel the page opened, for the test classes after this one. */
    @After
    public void leave() {
        host.close();
    }

    /** Another app's channel goes through the prepare page, as the host hands it on. */
    private ChannelPrepareActivity prepare() {
        host = new TestHost(0);
        Intent channel = new Intent().putExtra("mainflag", "gamelive").putExtra("other_channel_from", "web")
                .putExtra("channel_sid", 1001L).putExtra("channel_ssid", 1002L);
        return host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", channel));
    }

    private static void answer(final int type, final long uid) {
        EntCore.SentRequest request = EntCore.getInstance().getSentRequests().get(EntCore.getInstance().getSentRequests().size() - 1);
        assertTrue(request.protocol instanceof DispenseChannelProtos.ChannelInfoReq);
        EntCore.getInstance().reply(request.context, new DispenseChannelProtos.ChannelInfoRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (String text : new String[]{"1001", "1002", "1001", "1002"}) {
                    writer.writeString(text);
                }
                writer.writeUint32(new Uint32(type));
                writer.writeUint32(new Uint32(uid));
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
    }

    @Test
    public void aMobileLiveAnswerOpensTheMobileLiveRoom() {
        ChannelPrepareActivity page = prepare();
        // The page shows its loading logo in the middle of the screen.
        View logo = TestHost.shown(page.findViewById(R.id.yylogo_loading));
        Rect onScreen = new Rect();
        logo.getGlobalVisibleRect(onScreen);
        View screen = page.getWindow().getDecorView();
        assertEquals(screen.getWidth() / 2f, onScreen.exactCenterX(), 1);
        assertEquals(screen.getHeight() / 2f, onScreen.exactCenterY(), screen.getHeight() / 10f);
        answer(1, 5);
        Intent room = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveTemplateActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1001L, room.getLongExtra("channel_sid", 0));
        assertEquals(5L, room.getLongExtra("channel_anchor_uid", 0));
        assertEquals("33554434", room.getStringExtra("channel_templateId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutAnAnswerTheChannelOpensAfterTenSeconds() {
        ChannelPrepareActivity page = prepare();
        // The page has run for 1 s as it opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent room = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveTemplateActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1002L, room.getLongExtra("channel_ssid", 0));
        assertEquals("0", room.getStringExtra("channel_templateId"));
    }
}
