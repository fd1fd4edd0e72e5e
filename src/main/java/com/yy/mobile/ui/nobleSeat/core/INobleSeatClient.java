/*
 * Listener type for noble seat list and removal responses.
 */
package com.yy.mobile.ui.nobleSeat.core;

import com.garvato.core.ICoreClient;

public interface INobleSeatClient extends ICoreClient {
}
