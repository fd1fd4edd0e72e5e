/*
 * Listener type that receives notifications sent by the hot-ball core.
 */
package com.yy.mobile.ui.gift.hotball.core;

import com.garvato.core.ICoreClient;

public interface IHotBallClient extends ICoreClient {

}
