package com.yy.mobile.ui.notify;

import com.garvato.core.ICoreClient;

/**
 * Names the live notice events for @CoreEvent receivers.
 */
public interface INotifyClient extends ICoreClient {
}
