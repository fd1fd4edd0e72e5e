// Stand-in for the host framework's entertainment-profile core: profiles and fan counts the host has given, answered from memory.
package com.garvato.core.profile;

import com.garvato.core.AbstractBaseCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileCore extends AbstractBaseCore implements IProfileCore {
    private final Map<Long, EntUserInfo> profiles = new ConcurrentHashMap<>();
    private final Map<Long, Integer> fansNums = new ConcurrentHashMap<>();

    public void putProfile(EntUserInfo info) {
        profiles.put(info.uid, info);
    }

    public void putFansNum(long uid, int fansNum) {
        fansNums.put(uid, fansNum);
    }

    @Override
    public EntUserInfo getProfile(long uid) {
        return profiles.get(uid);
    }

    /** Only known profiles are answered. */
    @Override
    public void requestProfile(long uid) {
        EntUserInfo info = profiles.get(uid);
        if (info != null) {
            notifyClients(IProfileClient.class, "onRequestProfile", info);
        }
    }

    /** Result 0 with the count for a known user, 1 with 0 otherwise. */
    @Override
    public void queryFansNum(long uid) {
        Integer num = fansNums.get(uid);
        notifyClients(IProfileClient.class, "onQueryFansNum", num == null ? 1 : 0, uid, num == null ? 0 : num);
    }

    public void requestAnchorFollowInfo(long uid) {
    }
}
