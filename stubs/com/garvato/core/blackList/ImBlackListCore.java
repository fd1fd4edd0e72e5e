// Stand-in for the host's IM black list service: keeps the black list of this session and answers
// asynchronously, as the IM server does, with its success code 200.
package com.garvato.core.blackList;

import android.os.Handler;
import android.os.Looper;

import com.garvato.core.AbstractBaseCore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImBlackListCore extends AbstractBaseCore implements IImBlackListCore {
    private static final int OK = 200;
    private final Set<Long> blackList = new HashSet<Long>();
    private final Handler server = new Handler(Looper.getMainLooper());
    private int seq;

    /** The server's answer, after the current work of the main thread. */
    private void answer(final String method, final Object... args) {
        server.post(new Runnable() {
            @Override
            public void run() {
                notifyClients(IImBlackListClient.class, method, args);
            }
        });
    }

    @Override
    public void queryInBlackList(long uid) {
        answer("onIsInBlackListRes", OK, nextRequestSeq(), uid, blackList.contains(uid));
    }

    @Override
    public void addToBlackList(long uid) {
        blackList.add(uid);
        answer("onMoveBuddyToBackListNotify", uid, OK);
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
        answer("onImDelBlackListBatchRes", removed, seq, OK);
    }
}
