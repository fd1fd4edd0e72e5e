package com.yy.mobile.ui.likelamp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Like lamps: the room asks for the lamp config, and the server's answer fills the quick bar of the lamp menu; a
 * fan's lamp reaches the anchor's room.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeLampCoreTest {

    public static class LampMenu {
        List<LampConfigInfo> configs;

        @CoreEvent(coreClientClass = ILikeLampClient.class)
        public void onLampConfig(List<LampConfigInfo> lampConfigs) {
            configs = lampConfigs;
        }
    }

    /** The config answer as the server sends it: module 5000, command 0x0431, one JSON string. */
    private static class ConfigAnswer implements IEntProtocol {
        private final String json;
        private final int command;

        ConfigAnswer(String json) {
            this(0x0431, json);
        }

        ConfigAnswer(int command, String json) {
            this.command = command;
            this.json = json;
        }

        @Override
        public Uint32 getServiceId() {
            return new Uint32(5000);
        }

        @Override
        public Uint32 getCommandId() {
            return new Uint32(command);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeString(json);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }

    private static String lamp(String id, String isDefault, String isHot) {
        return "{\"id\":\"" + id + "\",\"type\":\"pay\",\"imgurl\":\"http://img.example/" + id + ".png\",\"isDefault\":\""
                + isDefault + "\",\"isHot\":\"" + isHot + "\"}";
    }

    private final LampMenu menu = new LampMenu();
    private LikeLampCore core;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        core = ICoreManagerBase.getCore(LikeLampCore.class);
        ICoreManagerBase.addClient(menu);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(menu);
    }

    @Test
    public void configAnswerFillsTheLampMenu() {
        core.requestLampConfig(88L);
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        LampProtocols.LampConfigReq request = (LampProtocols.LampConfigReq) sent.get(sent.size() - 1).protocol;
        assertTrue(request.sid, request.sid.contains("\"sid\":88"));

        EntCore.getInstance().receive(new ConfigAnswer("{\"code\":\"0\",\"data\":[" + lamp("A", "1", "0") + ","
                + lamp("B", "0", "0") + "]}"));

        assertNotNull(menu.configs);
        assertEquals(2, menu.configs.size());
        assertEquals("A", core.getDefaultLamp().id);
        assertEquals("A", core.getQuickLamps().get(0).id);
        assertEquals("B", core.getQuickLamps().get(1).id);
    }

    /** In the anchor's own live room, a fan's first lamp of the day (the server's lamp list, 0x0419) shows in the chat. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fansLampShowsInTheAnchorsRoom() {
        TestHost host = new TestHost(42);
        try {
            Activity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                    new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
            EntCore.getInstance().receive(new ConfigAnswer(0x0419, "{\"list\":[{\"fansUid\":777,\"fansNick\":\"fan\","
                    + "\"times\":3,\"isFirst\":1,\"isShowOnScreen\":1,\"isMonthPayLamp\":\"0\",\"lampConfVer\":\"\"}]}"));
            TextView line = null;
            for (int i = 0; i < 50 && line == null; i++) {
                TestHost.idle(100);
                ListView chat = room.findViewById(R.id.basic_live_plugin_chat_screen);
                for (int row = 0; row < chat.getChildCount(); row++) {
                    TextView text = chat.getChildAt(row).findViewById(R.id.tv_chat_content);
                    line = text.getText().toString().startsWith("fan 点亮了") ? text : line;
                }
            }
            TestHost.shown(line);
        } finally {
            host.close();
        }
    }

    /** The hot lamp takes the first slot once; four lamps fit the bar, the rest go to the overflow list. */
    @Test
    public void hotLampLeadsTheQuickBarAndTheRestOverflow() {
        EntCore.getInstance().receive(new ConfigAnswer("{\"data\":[" + lamp("A", "0", "0") + "," + lamp("B", "0", "0") + ","
                + lamp("H", "0", "1") + "," + lamp("C", "0", "0") + "," + lamp("D", "0", "0") + "," + lamp("E", "0", "0") + "]}"));

        assertEquals(4, core.getQuickLamps().size());
        assertEquals("H", core.getQuickLamps().get(0).id);
        assertEquals("A", core.getQuickLamps().get(1).id);
        assertEquals("B", core.getQuickLamps().get(2).id);
        assertEquals("C", core.getQuickLamps().get(3).id);
        assertEquals(2, core.getOtherLamps().size());
        assertEquals("D", core.getOtherLamps().get(0).id);
        assertEquals("E", core.getOtherLamps().get(1).id);
    }
}
