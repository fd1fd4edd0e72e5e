// Stand-in for the host framework's user-profile core: profiles the host has given (putUserInfo), answered from memory
// asynchronously, as the profile server does.
package com.garvato.core.user;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.bizmodel.login.LoginType;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.auth.IAuthClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UserCore extends AbstractBaseCore implements IUserCore, IUserInfoCore {
    private final Map<Long, UserInfo> users = new ConcurrentHashMap<>();
    private final AtomicLong lastContext = new AtomicLong();
    private final Handler server = new Handler(Looper.getMainLooper());
    private UserInfo account;

    /** The server's answer, after the current work of the main thread. */
    private void answer(final String method, final Object... args) {
        server.post(new Runnable() {
            @Override
            public void run() {
                notifyClients(IUserClient.class, method, args);
            }
        });
    }

    /** The host hands the plug-in a user's profile. */
    public void putUserInfo(UserInfo info) {
        users.put(info.userId, info);
    }

    @Override
    public UserInfo getCacheUserInfoByUid(long uid) {
        return users.get(uid);
    }

    @Override
    public long getUserId() {
        return LoginUtil.getUid();
    }

    /** The logged-in user's profile: the one the host gave, else one made from the account's uid and name. */
    @Override
    public UserInfo getCurrentUserInfo() {
        UserInfo info = users.get(getUserId());
        if (LoginUtil.isLogined() && (info == null || info == account && !LoginUtil.getAccountName().equals(info.nickName))) {
            info = account = new UserInfo();
            info.userId = getUserId();
            info.nickName = LoginUtil.getAccountName();
            putUserInfo(info);
        }
        return info;
    }

    /** Answers from the profiles the host gave; an unknown user gets an error. */
    @Override
    public void requestDetailUserInfo(long uid, boolean refresh) {
        UserInfo info = users.get(uid);
        if (info != null) {
            answer("onRequestDetailUserInfo", uid, info, true, null);
        } else {
            answer("onRequestDetailUserInfo", uid, null, false, new CoreError(CoreError.Domain.User, 404));
        }
    }

    /** Answers with the profiles the host gave; unknown users are left out of the list. */
    @Override
    public String requestBasicUserInfo(List<Long> uids, boolean refresh) {
        String context = "basic-" + lastContext.incrementAndGet();
        List<UserInfo> infos = new ArrayList<>();
        for (Long uid : uids) {
            UserInfo info = users.get(uid);
            if (info != null) {
                infos.add(info);
            }
        }
        answer("onRequestBasicUserInfo", uids, infos, true, null, context);
        return context;
    }

    /** The account name is the numeric uid; any other name is refused. */
    @Override
    public void login(String username, String password, LoginType type, UserInfo.OnlineState state, boolean remember) {
        long uid;
        try {
            uid = Long.parseLong(username);
        } catch (NumberFormatException e) {
            notifyClients(IAuthClient.class, "onLoginFail", new CoreError(CoreError.Domain.User, 1), ThirdType.None);
            return;
        }
        LoginUtil.login(uid, uid, username, ThirdType.None);
        notifyClients(IAuthClient.class, "onLoginSucceed", uid);
    }

    @Override
    public void logout() {
        LoginUtil.logout();
        notifyClients(IAuthClient.class, "onLogout");
    }
}
