/*
 * Adds to the mic core contract a map of user info keyed by user id.
 */
package com.garvato.core.mic;

import com.garvato.core.user.UserInfo;

import java.util.Map;

public interface IMicUserInfoCore extends IMicCore{
    Map<Long, UserInfo> getMicUserInfoMap();
}
