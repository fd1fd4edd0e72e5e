package com.yy.mobile.ui.tempbroadcast.core;

import com.garvato.core.IBaseCore;

/**
 * The core of the full-server web broadcasts (BroadcastCore); it only listens.
 */
public interface IBroadcastCore extends IBaseCore {
}
