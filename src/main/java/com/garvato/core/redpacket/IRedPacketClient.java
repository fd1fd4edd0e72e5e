package com.garvato.core.redpacket;

import com.garvato.core.ICoreClient;

/**
 * Listener type for red packet callbacks; notifyClients finds them by name (e.g. receiveMsgRedPacketList, freeSetFragment).
 */
public interface IRedPacketClient extends ICoreClient {
}
