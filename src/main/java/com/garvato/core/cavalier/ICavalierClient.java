package com.garvato.core.cavalier;

import com.garvato.core.ICoreClient;

/**
 * Listener type for knight task and medal callbacks; notifyClients finds them by name (e.g. onShowTaskFinishTips, onWeekTaskDialogOpen).
 */
public interface ICavalierClient extends ICoreClient {
}
