package com.yy.mobile.ui.chatemotion.uicore;

import com.garvato.core.ICoreClient;

/**
 * Names the chat input events (message sent, input shown, moral notices) for @CoreEvent receivers.
 */
public interface IChatEmotionClient extends ICoreClient {
}
