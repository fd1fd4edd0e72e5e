package com.yy.mobile.ui.touch.uicore;

import com.garvato.core.ICoreClient;

/**
 * Names the touch layer events (swipe, clear screen, tap) for @CoreEvent receivers.
 */
public interface ITouchComponentClient extends ICoreClient {
}
