package com.yy.mobile.ui.chatemotion.uicore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.LiveChatFiltrationConfig;
import com.yy.mobile.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

/** The server's chat-filter switch decides whether the chat input filters sensitive words locally. */
@RunWith(RobolectricTestRunner.class)
public class LiveFilterCoreTest {

    @Test
    public void serverSwitchTurnsLocalChatFilterOffAndOn() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LiveFilterCore filter = ICoreManagerBase.getCore(LiveFilterCore.class);
        LiveChatFiltrationConfig config = ICoreManagerBase.getCore(IConfigCore.class).getConfig(LiveChatFiltrationConfig.class);

        config.update(Collections.singletonMap("clientChatFilterSwitch", "0"), new HashMap<String, String>());
        assertFalse(filter.isChatFilterOn());

        config.update(Collections.singletonMap("clientChatFilterSwitch", "1"), new HashMap<String, String>());
        assertTrue(filter.isChatFilterOn());
    }
}
