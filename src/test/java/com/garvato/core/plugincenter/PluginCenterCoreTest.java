package com.garvato.core.plugincenter;

import static org.junit.Assert.assertEquals;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The plug-in center's pushes: a plug-in opened in the channel, and a user's plug-in rights changed. */
@RunWith(RobolectricTestRunner.class)
public class PluginCenterCoreTest {

    public static class Listener {
        final List<Object[]> opened = new ArrayList<>();
        final List<Object[]> rights = new ArrayList<>();

        @CoreEvent(coreClientClass = IPluginCenterClient.class)
        public void onPluginOpen(long topSid, long subSid, long pluginId, String payload, HashMap<String, String> extras) {
            opened.add(new Object[]{topSid, subSid, pluginId, payload, extras});
        }

        @CoreEvent(coreClientClass = IPluginCenterClient.class)
        public void onOwRightChange(long uid, long topSid, long subSid, boolean isOpen) {
            rights.add(new Object[]{uid, topSid, subSid, isOpen});
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.getCore(PluginCenterCore.class);
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
    }

    @Test
    public void pluginOpenBroadcastReachesTheHost() {
        EntCore.getInstance().receive(new PlugProtocol.PlugInfoProtocol() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(100));
                writer.writeUint32(new Uint32(200));
                writer.writeUint32(new Uint32(9));
                writer.writeString("{\"game\":1}");
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("type", "open"));
                packet.setData(writer.toBytes());
            }
        });

        Object[] opened = listener.opened.get(0);
        assertEquals(100L, opened[0]);
        assertEquals(9L, opened[2]);
        assertEquals("{\"game\":1}", opened[3]);
        assertEquals("open", ((HashMap<?, ?>) opened[4]).get("type"));
    }

    /** Only the plug-in center's own app id is read, and only its ow-rights uri is told. */
    @Test
    public void owRightsPushOfOwnAppReachesTheHost() {
        byte[] push = ("{\"header\":{\"uri\":\"/v1/plugincenter/channel/user/owRights\"},"
                + "\"data\":{\"uid\":7,\"topCid\":100,\"subCid\":200,\"owRights\":true}}").getBytes(StandardCharsets.UTF_8);
        EntCore.getInstance().notifySvcData(1, push);
        EntCore.getInstance().notifySvcData(10524, ("{\"header\":{\"uri\":\"/v1/plugincenter/channel/plugin/living\"},"
                + "\"data\":{}}").getBytes(StandardCharsets.UTF_8));
        assertEquals(0, listener.rights.size());

        EntCore.getInstance().notifySvcData(10524, push);
        assertEquals(7L, listener.rights.get(0)[0]);
        assertEquals(200L, listener.rights.get(0)[2]);
        assertEquals(true, listener.rights.get(0)[3]);
    }
}
