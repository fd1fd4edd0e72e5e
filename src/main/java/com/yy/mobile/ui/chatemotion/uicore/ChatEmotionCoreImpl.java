/*
 * Implements the chat emotion core: refreshing emotions gets the live sidebar core from
 * CoreFactory and clears its panel.
 */
package com.yy.mobile.ui.chatemotion.uicore;

import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreFactory;

public class ChatEmotionCoreImpl extends AbstractBaseCore implements IBaseChatEmotionCore {

    public void refreshEmotions() {
        CoreFactory.getCore(LiveSidebarApi.class)
                .clearPanel();
    }
}
