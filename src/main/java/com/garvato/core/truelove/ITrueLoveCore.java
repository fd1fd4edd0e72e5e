package com.garvato.core.truelove;

import com.garvato.core.IBaseCore;
import com.yy.mobile.yyprotocol.core.Uint32;
import java.util.ArrayList;

public interface ITrueLoveCore extends IBaseCore {

    void queryAllTloveAnchorByUid(long uid);

    void queryCloseXuFeiTips(long uid, long anchorId);

    boolean queryIsDueOver(long uid, long anchorId);

    void queryTreasureGroupRankInfo(long uid, int offset, int size);

    void queryTreasureInfosByUId(ArrayList<Uint32> uIds, int opt);

    void queryTreasureGroupRankInfoPage(long anchorid, int offset, int size);

    void queryAnchorRoomId(long uid);

    long getAnchorRoomId(long uid);

    boolean isLunMaiChannel(long uid, IQueryRoomIdCallBack callBack);

    void queryTreasureFirstSignIn(long anchorId, long count);

    void setTLoveEnabled(boolean enabled);

    boolean isTLoveEnabled();

    /** Set while TreasureBadgeCache holds the treasure name of the badge shown in this channel. */
    void setTreasureBadgeShown(boolean shown);

    boolean isBadgeUpdated();

    /** The push tips of the user for an anchor, answered as onQueryMobPushRsp. */
    void queryMobPush(long uid, long anchorId);

    void queryMobPush(long uid);

    /** The true-love notice was clicked: its red dot stays away for today. */
    void markRedDotDismissed();

    /** The true-love badge of a user, answered as onQueryLumMaiPushRsp. */
    void requestTrueLove(long uid);
}
