package com.duowan.mobile.entlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.live.template.ILiveTemplateCore;
import com.garvato.core.live.template.LiveTemplateCoreImpl;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.garvato.core.weekcard.WeekCardProtocols;
import com.garvato.liveapi.plugincenter.PluginCenterApi;
import com.garvato.liveapi.plugincenter.event.PluginEventApi;
import com.yy.android.small.plugin.PluginManager;
import com.yy.live.entcore.ELCore;
import com.yy.live.entcore.ELCoreAdapter;
import com.yy.live.entcore.ELCoreService;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.http.HttpApi;
import com.yy.mobile.ui.utils.rest.base.INavRestCore;
import com.yy.mobile.ui.ylink.TemplateConfigFactory;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class PluginEntryPointTest {

    /** The start loads every core pair, the routes, the host APIs, the template core and the room configs, then asks for the plug-in config; terminate undoes. */
    @Test
    public void initializeLoadsTheCoresRoutesApisAndTemplatesThenAsksForConfig() throws Exception {
        Uri plugins = Uri.parse(UrlSettings.PLUGINS_URL);
        NanoHTTPD server = new NanoHTTPD(plugins.getHost(), plugins.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return session.getUri().startsWith(plugins.getPath()) ? newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"code\":0,\"data\":{\"channelPlugins\":[{\"sid\":7001,\"ssid\":7002,\"plugin\":\"pk\"}]}}")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        server.start();
        try {
            AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
            // A newly loaded plug-in, which fetches the config.
            PluginConfigManager.instance = null;
            PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);

            for (Map.Entry<Class<?>, Class<?>> pair : registeredCores().entrySet()) {
                assertSame(pair.getKey().getName(), pair.getValue(), ICoreManagerBase.getCore(pair.getKey()).getClass());
            }
            assertTrue(PluginManager.INSTANCE.query(ILiveTemplateCore.class) instanceof LiveTemplateCoreImpl);
            for (Class<?> api : new Class<?>[]{HttpApi.class, PluginCenterApi.class, PluginEventApi.class}) {
                assertNotNull(api.getName(), CoreApiManager.getInstance().getApi(api));
            }
            for (String template : new String[]{"general", "entertainment", "mobilelive", "social", "pk", "onepiece", "voiceroom", "crane"}) {
                assertNotNull(template, TemplateConfigFactory.INSTANCE.getTemplateConfig(template));
            }
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            INavRestCore rest = ICoreManagerBase.getCore(INavRestCore.class);
            for (String route : new String[]{"yymobile://TurnTable/TurnTableMain", "yymobile://Channel/7001", "yymobile://MobileLive/Uid/5"}) {
                assertTrue(route, rest.navigate(activity, Uri.parse(route), null));
            }

            PluginConfigInfo.BasePluginConfigInfo config = null;
            for (int i = 0; i < 50 && config == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                PluginConfigInfo.BasePluginConfigInfo found = PluginConfigManager.getInstance().getPlugin("0", 7001, 7002);
                config = found != null && "pk".equals(found.plugin) ? found : null;
            }
            assertNotNull("the plug-in config asked for after the start", config);

            PluginEntryPoint.INSTANCE.terminate(PluginManager.INSTANCE);
            assertNull(PluginManager.INSTANCE.query(ILiveTemplateCore.class));
            assertNull(PluginEntryPoint.INSTANCE.pluginManager());
        } finally {
            server.stop();
            // The next plug-in loaded in this process starts from the built-in config again.
            PluginConfigManager.instance = null;
        }
    }

    /** ENT_GET_CORE hands the host the ent core service, which passes every received protocol to its cores. */
    @Test
    public void entGetCoreGivesTheServiceThatPassesReceivedProtocols() {
        PluginEntryPoint.INSTANCE.mainEntry(new Intent("ENT_GET_CORE"), null, null);
        ELCoreAdapter service = (ELCoreAdapter) ICoreManagerBase.getCore(ELCoreService.class);
        final IEntProtocol[] received = new IEntProtocol[1];
        service.addCore(new ELCore() {
            @Override
            public void onEntProtocol(IEntProtocol protocol) {
                received[0] = protocol;
            }
        });
        IEntProtocol protocol = new WeekCardProtocols.QueryPWeekCardReq();
        ICoreManagerBase.notifyClients(IEntClient.class, "onReceive", protocol);
        assertSame(protocol, received[0]);
    }

    /** The quick-play loading a host plug-in shows over its page goes away when the page has gone before the next call. */
    @Test
    public void quickPlayLoadingLeavesWithItsPage() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        PluginEventApi loading = (PluginEventApi) CoreApiManager.getInstance().getApi(PluginEventApi.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        loading.showLoading(page, "loading");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        loading.showLoading(page, "matching");
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        PluginEntryPoint.INSTANCE.terminate(PluginManager.INSTANCE);
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, Class<?>> registeredCores() throws Exception {
        Field coreClasses = CoreFactory.class.getDeclaredField("coreClasses");
        coreClasses.setAccessible(true);
        synchronized (CoreFactory.class) {
            return new HashMap<Class<?>, Class<?>>((Map<Class<?>, Class<?>>) coreClasses.get(null));
        }
    }
}
