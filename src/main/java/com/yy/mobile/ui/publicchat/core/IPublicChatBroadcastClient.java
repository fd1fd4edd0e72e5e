package com.yy.mobile.ui.publicchat.core;

import com.garvato.core.ICoreClient;

/**
 * Names the public chat events (message appended, list refreshed) for @CoreEvent receivers.
 */
public interface IPublicChatBroadcastClient extends ICoreClient {
}
