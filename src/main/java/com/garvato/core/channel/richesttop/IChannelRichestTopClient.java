package com.garvato.core.channel.richesttop;

import com.garvato.core.ICoreClient;

/**
 * Listener type for channel richest-top callbacks; notifyClients finds them by name (e.g. onQueryChannelRichestError, onQueryChannelRichestTop).
 */
public interface IChannelRichestTopClient extends ICoreClient {
}
