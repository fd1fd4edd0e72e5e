package com.yy.live.module.noble.core;

import com.garvato.core.IBaseCore;

/**
 * The core that queues the noble mall's expiry warnings for the privilege module to show.
 */
public interface INobleMallCore extends IBaseCore {
}
