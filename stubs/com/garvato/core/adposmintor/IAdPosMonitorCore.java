// Stand-in for the host core's ad position monitor interface.
package com.garvato.core.adposmintor;

import com.garvato.core.IBaseCore;

/**
 * Counts the showing of an advertisement at a position of the room.
 */
public interface IAdPosMonitorCore extends IBaseCore {

    void reportAdShow(String position, String adId, boolean click);
}
