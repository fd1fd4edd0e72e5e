package com.yy.mobile.ui.weekstar.core;

import com.garvato.core.IBaseCore;

import java.util.Map;
import java.util.Vector;

/**
 * Week-star rank, weekly gifts, dan-grade chests and the start-act request; replies reach IWeekStarClient (the
 * chest grab result IPayClient, the weekly gifts IGiftUIListener.onUpdateWeekGift).
 */
public interface IWeekStarCore extends IBaseCore {
    void queryWeekStarRank(long anchorId);

    void setRankBusy(boolean busy);

    boolean getRankBusy();

    void queryAnchorChangeMic(long anchorId, long cid, long data);

    void setGiftBusy(boolean busy);

    boolean getGiftBusy();

    void queryWeekGift();

    /** Grabs the dan-grade chest treasureId. */
    void grabRedPacket(String treasureId);

    Vector<Map<String, String>> getWeekGiftList();

    void clearWeekGiftList();

    void setChestBusy(boolean busy);

    boolean getChestBusy();

    void requestStartActivity(long uid, long anchorId, long topCid, long subCid);
}
