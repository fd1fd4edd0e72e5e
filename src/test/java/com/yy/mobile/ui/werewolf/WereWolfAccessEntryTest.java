package com.yy.mobile.ui.werewolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.werewolf.IWereWolfCore;
import com.garvato.core.werewolf.WereWolfProtocols;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.liveapi.plugincenter.PluginViewParams;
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

import java.util.HashMap;

/** F17: the werewolf entry joins the plug-in center when the server says the game is open, and leaves it when closed. */
@RunWith(RobolectricTestRunner.class)
public class WereWolfAccessEntryTest {

    public static class PluginCenter {
        String added;
        View view;
        String removed;

        @CoreEvent(coreClientClass = IPluginCenterClient.class)
        public void addPluginView(String tag, int priority, View view, PluginViewParams params) {
            added = tag;
            this.view = view;
        }

        @CoreEvent(coreClientClass = IPluginCenterClient.class)
        public void removePluginView(String tag) {
            removed = tag;
        }
    }

    private final PluginCenter center = new PluginCenter();
    private final WereWolfAccessEntry entry = new WereWolfAccessEntry();

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.getCore(IWereWolfCore.class);
        ICoreManagerBase.addClient(center);
        entry.attach(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "werewolf");
    }

    @After
    public void tearDown() {
        entry.detach();
        ICoreManagerBase.removeClient(center);
    }

    /** The game's status as the server sends it: a uint32 status and a string map. */
    private static IEntProtocol status(final int status) {
        return new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return WereWolfProtocols.WereWolfLrsStatusRsp.SERVICE_TYPE;
            }

            @Override
            public Uint32 getCommandId() {
                return WereWolfProtocols.WereWolfLrsStatusRsp.MSG_TYPE;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(status));
                ProtoMapWriter.writeStringMap(w, new HashMap<String, String>());
                packet.setData(w.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    @Test
    public void openGameAddsEntryAndClosedGameRemovesIt() {
        EntCore.getInstance().receive(status(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.yy.mobile.ui.werewolf.WereWolfAccess", center.added);
        assertTrue(((ViewGroup) center.view).getChildAt(0) instanceof ImageView);

        EntCore.getInstance().receive(status(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.yy.mobile.ui.werewolf.WereWolfAccess", center.removed);
    }
}
