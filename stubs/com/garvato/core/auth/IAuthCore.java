// Stand-in for the host framework's login (auth) core.
package com.garvato.core.auth;

import com.garvato.core.IBaseCore;

/**
 * The login state of the host app as the plug-in reads it.
 */
public interface IAuthCore extends IBaseCore {

    long getUserId();

    boolean isLogined();

    /** The id the channel service gives a user who is not logged in. */
    long getAnonymousUid();

    LastLoginAccountInfo getLastLoginAccount();

    String getLoginStatInfo();

    String getLoginStatExtra();

    default long getGuestUid() {
        return getAnonymousUid();
    }

    default boolean isGuest(long uid) {
        return !isLogined() || uid == getAnonymousUid();
    }

    default boolean isCurrentUid(Long uid) {
        return uid != null && isLogined() && uid == getUserId();
    }
}
