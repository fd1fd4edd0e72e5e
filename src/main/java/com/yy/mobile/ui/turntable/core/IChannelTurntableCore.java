package com.yy.mobile.ui.turntable.core;

import com.garvato.core.IBaseCore;

/**
 * The turntable's requests; the replies reach IChannelTurntableClient.
 */
public interface IChannelTurntableCore extends IBaseCore {
    /** Entry state and config (onQueryTurnTableEntry). */
    void queryTurnTableEntry();

    /** Asks to spin times at the cost of costType (onFastTimes). */
    void queryFastTimes(int times, long cost, int costType);

    /** The draw after a granted spin (onLottery). */
    void queryTurnTableToken();

    /** The user's props and balance (onQueryTurnTablePropsList). */
    void queryTurnTableProps();

    /** The recent winners (onQueryTurnTableWinBroadcast). */
    void queryTurnTableGiftList();

    /** Grabs a treasure chest (onQueryTurnTableGrabChest). */
    void grabTreasure(String treasureid, String sourcegiftid);
}
