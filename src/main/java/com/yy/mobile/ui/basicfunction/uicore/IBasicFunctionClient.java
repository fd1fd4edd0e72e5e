package com.yy.mobile.ui.basicfunction.uicore;

import com.garvato.core.ICoreClient;

/**
 * Names the room's basic function events (slide menu, share, screen elements) for @CoreEvent receivers.
 */
public interface IBasicFunctionClient extends ICoreClient {
}
