package com.garvato.core;

/**
 * Marker of the core interfaces that ICoreManagerBase.getCore looks up.
 */
public interface IBaseCore {
}
