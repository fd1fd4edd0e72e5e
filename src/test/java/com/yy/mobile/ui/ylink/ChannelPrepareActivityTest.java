package com.yy.mobile.ui.ylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.dispensechannel.DispenseChannelProtos;
import com.garvato.core.ent.EntCore;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.config.AppConfig;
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

import java.time.Duration;
import java.util.HashMap;

/** R10: the prepare page asks for the channel's type and opens the room of the answer, or the channel after 10 s. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPrepareActivityTest {

    @Before
    public void start() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
    }

    /** Runs the join's pending main-thread work and leaves the channel the page opened, for the test classes after this one. */
    @After
    public void leave() {
        shadowOf(Looper.getMainLooper()).idle();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
    }

    private ChannelPrepareActivity prepare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPrepareActivity.class);
        intent.putExtra("argument_type", 1);
        intent.putExtra("argument_cid", "1001");
        intent.putExtra("argument_scid", "1002");
        intent.putExtra("argument_from", "link");
        return Robolectric.buildActivity(ChannelPrepareActivity.class, intent).setup().get();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent room = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveTemplateActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1002L, room.getLongExtra("channel_ssid", 0));
        assertEquals("0", room.getStringExtra("channel_templateId"));
    }
}
