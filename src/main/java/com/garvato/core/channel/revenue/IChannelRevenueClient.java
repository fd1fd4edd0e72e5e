package com.garvato.core.channel.revenue;

import com.garvato.core.ICoreClient;

/**
 * Listener type for channel revenue activity callbacks; notifyClients finds them by name (e.g. updateRevenueAct, onQuanfuBroadcast).
 */
public interface IChannelRevenueClient extends ICoreClient {
}
