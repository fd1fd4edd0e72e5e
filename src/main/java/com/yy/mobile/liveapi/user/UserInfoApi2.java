/*
 * Core contract that updates a string-keyed extras map for one uid.
 */
package com.yy.mobile.liveapi.user;

import com.garvato.core.IBaseCore;

import java.util.Map;

public interface UserInfoApi2 extends IBaseCore {
    void updateExtras(long uid, Map<String, String> extras);
}
