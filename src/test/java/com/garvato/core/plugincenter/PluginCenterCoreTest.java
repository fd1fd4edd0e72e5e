package com.garvato.core.plugincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.yy.android.small.Small;
import com.yy.android.small.pluginbase.IPluginEntryPoint;
import com.yy.android.small.pluginbase.IPluginManager;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

/**
 * In the anchor's live room the interaction button opens the plug-in center with the channel's plug-ins; a tap
 * on one goes on to load it, once the config server has sent the base config that holds the plug-ins' click keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginCenterCoreTest {
    private TestHost host;
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();
    private NanoHTTPD pluginCenter;
    /** Whether the plug-in center lists the werewolf game as running in the channel. */
    private volatile boolean living;

    /**
     * The host has the werewolf game plug-in; the plug-in center at the address of its setting offers it in the channel,
     * and the config server at the same address answers the base config.
     */
    @Before
    public void startPluginCenter() throws IOException {
        Small.install("werewolf", new IPluginEntryPoint() {
            @Override
            public void initialize(IPluginManager pluginManager) {
            }

            @Override
            public void mainEntry(Intent intent, Activity activity, ViewGroup viewGroup) {
            }

            @Override
            public void terminate(IPluginManager pluginManager) {
            }

            @Override
            public IPluginManager pluginManager() {
                return null;
            }
        });
        final URI address = URI.create(EnvUriSetting.getServerUrl("plugincenter", null));
        pluginCenter = new NanoHTTPD(address.getHost(), address.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                if ((address.getPath() + "v1/channel/owRightsUsers").equals(session.getUri())) {
                    return newFixedLengthResponse("{\"data\":{\"uid\":1001,\"topCid\":100,\"subCid\":100,"
                            + "\"owRightsUsers\":[{\"id\":\"77\",\"nick\":\"helper\",\"type\":\"1\"}]}}");
                }
                if ("/plugins/config".equals(session.getUri())) {
                    return newFixedLengthResponse("{\"code\":0,\"data\":{\"channelPlugins\":[{\"sid\":100,\"ssid\":100,\"plugin\":\"mobilelive\"}]}}");
                }
                if ("/bss/config".equals(session.getUri()) && "base".equals(session.getParms().get("min"))) {
                    return newFixedLengthResponse("{\"configs\":{\"PaoSaoUseRN\":\"{}\",\"plugin_click_key\":\"{\\\"plug_id_9\\\":{}}\"}}");
                }
                if (!(address.getPath() + "v1/channel/plugins").equals(session.getUri())) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
                }
                try {
                    byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
                    new DataInputStream(session.getInputStream()).readFully(body);
                    asked.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
                }
                return newFixedLengthResponse("{\"data\":{\"statusCode\":0,\"topCid\":100,\"subCid\":100,\"plugins\":["
                        + "{\"pluginId\":9,\"pluginName\":\"Werewolf\",\"showIcon\":true,\"living\":" + living + ",\"pluginConfig\":{\"android\":{\"id\":\"werewolf\",\"version\":\"1\"}}}]}}");
            }
        };
        pluginCenter.start();
        host = new TestHost(1001);
    }

    @After
    public void close() {
        host.close();
        pluginCenter.stop();
        // The next plug-in loaded in this process starts from the built-in config again.
        PluginConfigManager.instance = null;
    }

    @Test
    public void interactionButtonListsTheChannelsPlugins() throws Exception {
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        View interaction = room.findViewById(R.id.iv_interaction);
        assertTrue(interaction.isShown());
        interaction.performClick();
        for (int i = 0; i < 100 && asked.isEmpty(); i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
        TestHost.idle(300);

        assertEquals(100L, asked.get(0).getJSONObject("data").getLong("topCid"));
        DialogFragment panel = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("plugincentercomponent");
        assertNotNull(panel);
        View werewolf = TestHost.shown(TestHost.withText(panel.getDialog().getWindow().getDecorView(), "Werewolf"));
        // With plug-ins listed the panel is headed by its name, and its empty-list tip stays hidden.
        assertEquals("Interact", TestHost.<TextView>shown(panel.getView().findViewById(R.id.title)).getText().toString());
        assertFalse(panel.getView().findViewById(R.id.no_data_tips).isShown());
        ((View) werewolf.getParent()).performClick();
        TestHost.idle(300);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != panel.getDialog() && loading.isShowing());
    }

    /** A plug-in running in the channel starts in the audience's mobile-live room as the room comes up. */
    @Test
    public void runningPluginStartsInTheMobileLiveRoom() throws Exception {
        living = true;
        host.close();
        PluginConfigManager.instance = null;
        host = new TestHost(1001);
        for (int i = 0; i < 50 && PluginConfigManager.getInstance().getPlugin("none", 100, 100) == null; i++) {
            TestHost.idle(100);
            Thread.sleep(20);
        }
        int from = Small.getStartedActions().size();
        host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=100"))));
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            Thread.sleep(20);
            TestHost.idle(50);
            List<Intent> started = Small.getStartedActions();
            for (Intent action : started.subList(from, started.size())) {
                start = "PLUGINCNETER_PLUGIN_START".equals(action.getAction()) ? action : start;
            }
        }
        assertNotNull(start);
        assertEquals("werewolf", start.getStringExtra("pluginid"));
    }

    /** The last action of that name that the host was asked to start since the count given, or null. */
    private static Intent startedSince(int from, String name) {
        Intent found = null;
        List<Intent> started = Small.getStartedActions();
        for (Intent action : started.subList(from, started.size())) {
            found = name.equals(action.getAction()) ? action : found;
        }
        return found;
    }

    /** In the room opened before its channel is joined, the running plug-in closes when the viewer goes to another channel. */
    @Test
    public void runningPluginClosesOnTheNextChannel() throws Exception {
        living = true;
        int from = Small.getStartedActions().size();
        host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        for (int i = 0; i < 100 && startedSince(from, "PLUGINCNETER_PLUGIN_START") == null; i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
        assertNotNull(startedSince(from, "PLUGINCNETER_PLUGIN_START"));
        from = Small.getStartedActions().size();
        ICoreManagerBase.getChannelLinkCore().joinChannel(200, 200, "", "test", null);
        TestHost.idle(300);
        Intent close = startedSince(from, "PLUGINCENTER_PLUGIN_CLOSE");
        assertNotNull(close);
        assertEquals("werewolf", close.getStringExtra("pluginid"));
    }

    /** The anchor's authority button opens the authority page: its two tabs over the pages of the users the center lists. */
    @Test
    public void authorityButtonOpensTheTabbedUserPages() throws Exception {
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        room.findViewById(R.id.iv_interaction).performClick();
        TestHost.idle(300);
        DialogFragment panel = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("plugincentercomponent");
        assertTrue(RoomLayoutsTest.tap(panel.getView().findViewById(R.id.authority_management_btn)));
        DialogFragment authority = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("AuthorityController");
        ViewPager pages = authority.getView().findViewById(R.id.authority_pager);
        for (int i = 0; i < 100 && pages.getChildCount() == 0; i++) {
            Thread.sleep(20);
            TestHost.idle(50);
        }
        assertFalse(authority.getView().findViewById(R.id.error_text).isShown());
        assertTrue(RoomLayoutsTest.tap(TestHost.withText(authority.getView(), "已有权限用户")));
        assertEquals(1, pages.getCurrentItem());
        // A user's name sits in his row, and a click on the row ticks his box.
        View helper = (View) TestHost.withText(authority.getView(), "helper").getParent();
        assertTrue(helper.performClick() && ((CheckBox) helper.findViewById(R.id.cb_select)).isChecked());
    }
}
