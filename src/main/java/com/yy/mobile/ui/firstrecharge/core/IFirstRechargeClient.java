package com.yy.mobile.ui.firstrecharge.core;

import com.garvato.core.ICoreClient;

/**
 * Marker for receivers of the first-recharge events (onFirstRechargeInfo, onRechargeEffect, the dialog events).
 */
public interface IFirstRechargeClient extends ICoreClient {
}
