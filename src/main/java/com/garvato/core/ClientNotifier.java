package com.garvato.core;

/**
 * ICoreManagerBase under the name some callers use.
 */
public class ClientNotifier extends ICoreManagerBase {
}
