package com.yy.mobile.ui.anchorInfoCard.uicore;

import com.garvato.core.ICoreClient;

/**
 * Names the anchor info card events for @CoreEvent receivers.
 */
public interface IAnchorInfoCardClient extends ICoreClient {
}
