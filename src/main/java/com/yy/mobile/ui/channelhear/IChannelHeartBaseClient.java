package com.yy.mobile.ui.channelhear;

import com.garvato.core.ICoreClient;

/**
 * Names the channel heart events for @CoreEvent receivers.
 */
public interface IChannelHeartBaseClient extends ICoreClient {
}
