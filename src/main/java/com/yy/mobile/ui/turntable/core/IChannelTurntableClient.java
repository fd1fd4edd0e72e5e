package com.yy.mobile.ui.turntable.core;

import com.garvato.core.ICoreClient;

/**
 * Listener type for turntable events; notifyClients finds them by name (onQueryTurnTableEntry, onFastTimes,
 * onLottery, onShowTurnTable, ...).
 */
public interface IChannelTurntableClient extends ICoreClient {
}
