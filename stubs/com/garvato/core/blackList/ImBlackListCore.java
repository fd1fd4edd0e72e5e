// Stand-in for the host's IM black list service: keeps the black list of this session.
package com.garvato.core.blackList;

import com.garvato.core.AbstractBaseCore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImBlackListCore extends AbstractBaseCore implements IImBlackListCore {
    private final Set<Long> blackList = new HashSet<Long>();
    private int seq;

    @Override
    public void queryInBlackList(long uid) {
        notifyClients(IImBlackListClient.class, "onIsInBlackListRes", 0, nextRequestSeq(), uid, blackList.contains(uid));
    }

    @Override
    public void addToBlackList(long uid) {
        blackList.add(uid);
        notifyClients(IImBlackListClient.class, "onMoveBuddyToBackListNotify", uid, 0);
    }

    @Override
    public synchronized int nextRequestSeq() {
        return ++seq;
    }

    @Override
    public void removeBlackList(List<Long> uids, int seq) {
        List<Long> removed = new ArrayList<Long>();
        for (Long uid : uids) {
            if (blackList.remove(uid)) {
                removed.add(uid);
            }
        }
        notifyClients(IImBlackListClient.class, "onImDelBlackListBatchRes", removed, seq, 0);
    }
}
