package com.garvato.core.artist;

import com.garvato.core.IBaseCore;
import com.yy.mobile.yyprotocol.core.Uint32;
import java.util.Set;

public interface IArtistCore extends IBaseCore {

    void queryArtistSignInfo(long uid, Set<Uint32> anchorIdSet, String pageToken, int queryAnchorSigninInfo, int queryUserAnchorTotalInfo, int queryUserAnchorRank, int queryUserAnchorCount);

    void artistSign(long uid, long anchorId, int signType, int dayIndex, int clientType, int channelId, int flags, String mobileModel);

    void queryUserFansNum(long uid);

    /** The user's own sign-in record over the anchors (answered as onArtistSignInfo). */
    void requestArtistInfo(long uid);
}
