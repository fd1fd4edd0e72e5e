package com.garvato.core.Proxy;

import com.garvato.core.IBaseCore;

/**
 * The live plug-in's proxy core; it only listens.
 */
public interface ILivePluginProxy extends IBaseCore {
}
