package com.garvato.core.pay;

import com.garvato.core.IBaseCore;

/**
 * The pay core of the live plug-in; it only listens for pay events.
 */
public interface ILivePluginPayCore extends IBaseCore {
}
