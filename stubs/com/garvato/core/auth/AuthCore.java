// Stand-in for the host framework's login core: answers from the host's login state (LoginUtil).
package com.garvato.core.auth;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.garvato.core.AbstractBaseCore;

public class AuthCore extends AbstractBaseCore implements IAuthCore {
    private final long anonymousUid = 0x80000000L + (System.nanoTime() & 0xffffff);

    @Override
    public long getUserId() {
        return LoginUtil.isLogined() ? LoginUtil.getUid() : anonymousUid;
    }

    @Override
    public boolean isLogined() {
        return LoginUtil.isLogined();
    }

    @Override
    public long getAnonymousUid() {
        return anonymousUid;
    }

    @Override
    public LastLoginAccountInfo getLastLoginAccount() {
        LastLoginAccountInfo info = new LastLoginAccountInfo();
        info.autoLogin = LoginUtil.isLogined();
        return info;
    }

    @Override
    public String getLoginStatInfo() {
        return "uid=" + getUserId();
    }

    @Override
    public String getLoginStatExtra() {
        return "login=" + LoginUtil.isLogined();
    }
}
