package com.duowan.mobile.entlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.live.template.ILiveTemplateCore;
import com.garvato.core.live.template.LiveTemplateCoreImpl;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.http.HttpApi;
import com.yy.mobile.ui.ylink.TemplateConfigFactory;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginEntryPointTest {

    /** S1: the start loads every core pair, the host APIs, the template core and the room configs; terminate undoes. */
    @Test
    public void initializeLoadsCoresApisAndTemplates() throws Exception {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);

        for (Map.Entry<Class<?>, Class<?>> pair : registeredCores().entrySet()) {
            Object core = ICoreManagerBase.getCore(pair.getKey());
            assertNotNull(pair.getKey().getName(), core);
            assertEquals(pair.getValue(), core.getClass());
            assertTrue(pair.getKey().isInstance(core));
        }
        assertTrue(PluginManager.INSTANCE.query(ILiveTemplateCore.class) instanceof LiveTemplateCoreImpl);
        assertNotNull(CoreApiManager.getInstance().getApi(HttpApi.class));
        for (String template : new String[]{"general", "entertainment", "mobilelive", "social", "pk", "onepiece", "voiceroom", "crane"}) {
            assertNotNull(template, TemplateConfigFactory.INSTANCE.getTemplateConfig(template));
        }

        PluginEntryPoint.INSTANCE.terminate(PluginManager.INSTANCE);
        assertNull(PluginManager.INSTANCE.query(ILiveTemplateCore.class));
        assertNull(PluginEntryPoint.INSTANCE.pluginManager());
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
