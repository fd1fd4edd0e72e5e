package com.yy.mobile.ui.profile.uicore;

import com.garvato.core.ICoreClient;

/**
 * Names the profile card events for @CoreEvent receivers.
 */
public interface IProfileBasicClient extends ICoreClient {
}
