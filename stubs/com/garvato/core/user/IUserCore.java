// Stand-in for the host framework's user-profile core.
package com.garvato.core.user;

import com.yy.mobile.bizmodel.login.LoginType;
import com.garvato.core.IBaseCore;

import java.util.Collections;
import java.util.List;

/**
 * Users' profiles by uid, cached; a request answers IUserClient.onRequestDetailUserInfo.
 */
public interface IUserCore extends IBaseCore {

    UserInfo getCacheUserInfoByUid(long uid);

    void requestDetailUserInfo(long uid, boolean refresh);

    void login(String username, String password, LoginType type, UserInfo.OnlineState state, boolean remember);

    void logout();

    default UserInfo getCurrentUserInfo() {
        return getCacheUserInfoByUid(getUserId());
    }

    long getUserId();

    default UserInfo getCacheLoginUserInfo() {
        return getCurrentUserInfo();
    }

    default UserInfo getLoginUserInfo() {
        return getCurrentUserInfo();
    }

    default UserInfo getMyUserInfo() {
        return getCurrentUserInfo();
    }

    default UserInfo getUserInfo() {
        return getCurrentUserInfo();
    }

    default UserInfo getUserInfo(long uid) {
        return getCacheUserInfoByUid(uid);
    }

    default UserInfo getCacheUserInfo(long uid) {
        return getCacheUserInfoByUid(uid);
    }

    default UserInfo getCachedUserInfo(long uid) {
        return getCacheUserInfoByUid(uid);
    }

    default UserInfo getCacheUserInfoByUid(Long uid) {
        return getCacheUserInfoByUid(uid.longValue());
    }

    default UserInfo getCachedUserInfo(Long uid) {
        return getCacheUserInfoByUid(uid.longValue());
    }

    default void requestDetailUserInfo(Long uid, boolean refresh) {
        requestDetailUserInfo(uid.longValue(), refresh);
    }

    default void requestUserInfo(long uid, boolean refresh) {
        requestDetailUserInfo(uid, refresh);
    }

    default void requestUserInfo(List<Long> uids, boolean refresh) {
        for (Long uid : uids) {
            requestDetailUserInfo(uid, refresh);
        }
    }

    default void requestUserInfos(List<Long> uids, boolean refresh) {
        requestUserInfo(uids, refresh);
    }

    /**
     * Asks for the users' basic profiles; the answer is IUserClient.onRequestBasicUserInfo(uids,
     * infos, success, error, context) carrying the returned context.
     */
    String requestBasicUserInfo(List<Long> uids, boolean refresh);

    default void getUserInfoBatch(List<Long> uids, boolean refresh) {
        requestUserInfo(uids == null ? Collections.<Long>emptyList() : uids, refresh);
    }
}
