/*
 * Listener type for tip broadcasts and web-close events.
 */
package com.yy.mobile.ui.commontip.core;

import com.garvato.core.ICoreClient;

public interface ICommonTipClient extends ICoreClient {

}
