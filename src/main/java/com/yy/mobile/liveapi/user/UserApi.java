/*
 * Abstract BaseApi contract that looks up UserInfo by uid, sets a followed flag for a uid and maps
 * an int rank.
 */
package com.yy.mobile.liveapi.user;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;
import com.garvato.core.user.UserInfo;

public abstract class UserApi extends BaseApi {
    public abstract UserInfo getUserInfo(long uid);

    public abstract void setFollowed(long uid, boolean followed);

    public abstract int resolveRank(int rank);
}
