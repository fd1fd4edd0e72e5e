package com.yy.mobile.ui.gift;

import com.garvato.core.ICoreClient;

/**
 * Names the gift panel and gift icon events (shown, hidden, sent, icon moved) for @CoreEvent receivers.
 */
public interface IGiftUIListener extends ICoreClient {
}
