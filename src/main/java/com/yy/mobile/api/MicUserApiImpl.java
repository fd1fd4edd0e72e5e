/*
 * Reads the current mic users from the mic core and role icons from RoleUtil.
 */
package com.yy.mobile.api;

import android.graphics.drawable.Drawable;

import com.yy.mobile.liveapi.micuser.MicUserApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mic.IMicCore;
import com.garvato.core.mic.IMicUserInfoCore;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.user.UserInfo;

import java.util.Map;

public class MicUserApiImpl extends MicUserApi {
    @Override
    public Map<Long, UserInfo> getMicUsers() {
        // The core is fetched as IMicCore and cast to IMicUserInfoCore, so it must implement both
        // or the cast throws ClassCastException.
        return ((IMicUserInfoCore) ICoreManagerBase.getCore(IMicCore.class)).getMicUserInfoMap();
    }

    @Override
    public Drawable getRoleIcon(long uid) {
        return RoleUtil.getRoleDrawableByUid(uid);
    }
}
