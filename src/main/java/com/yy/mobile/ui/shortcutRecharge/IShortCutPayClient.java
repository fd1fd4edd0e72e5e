package com.yy.mobile.ui.shortcutRecharge;

import com.garvato.core.ICoreClient;

/**
 * Names the quick recharge payment events for @CoreEvent receivers.
 */
public interface IShortCutPayClient extends ICoreClient {
}
