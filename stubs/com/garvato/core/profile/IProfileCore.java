// Stand-in for the host framework's entertainment-profile core.
package com.garvato.core.profile;

import com.garvato.core.IBaseCore;

/**
 * Users' entertainment profiles, cached; a request answers IProfileClient.onRequestProfile.
 */
public interface IProfileCore extends IBaseCore {

    EntUserInfo getProfile(long uid);

    void requestProfile(long uid);

    void queryFansNum(long uid);

    default EntUserInfo getCacheProfile(long uid) {
        return getProfile(uid);
    }

    default EntUserInfo getCachedUserInfo(long uid) {
        return getProfile(uid);
    }

    default EntUserInfo getEntUserInfo(long uid) {
        return getProfile(uid);
    }

    default EntUserInfo getUserInfo(long uid) {
        return getProfile(uid);
    }

    default void prefetchProfile(long uid) {
        requestProfile(uid);
    }

    default void refreshProfile(long uid) {
        requestProfile(uid);
    }

    default void requestEntUserInfo(long uid) {
        requestProfile(uid);
    }

    default void requestProfileInfo(long uid) {
        requestProfile(uid);
    }

    default void requestUserInfo(long uid) {
        requestProfile(uid);
    }

    default void requestUserProfile(long uid) {
        requestProfile(uid);
    }

    default void requestProfileFans(long uid) {
        queryFansNum(uid);
    }
}
