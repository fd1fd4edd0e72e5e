// Stand-in for the host framework's follow core: the user's follows kept in memory for this run.
package com.garvato.core.subscribe;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.garvato.core.AbstractBaseCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SubscribeCore extends AbstractBaseCore implements ISubscribeCore {
    private final Set<Long> subscribed = ConcurrentHashMap.newKeySet();

    /** Following needs a logged-in user. */
    @Override
    public void subscribe(long uid) {
        if (!LoginUtil.isLogined()) {
            notifyClients(ISubscribeClient.class, "onSubscribeResult", uid, false, "not logged in");
            return;
        }
        subscribed.add(uid);
        notifyClients(ISubscribeClient.class, "onSubscribeResult", uid, true, "");
    }

    @Override
    public void unSubscribe(long uid) {
        boolean removed = subscribed.remove(uid);
        notifyClients(ISubscribeClient.class, "onUnSubscribeResult", uid, removed);
    }

    @Override
    public boolean isSubscribed(long uid) {
        return subscribed.contains(uid);
    }

    @Override
    public void queryBookAnchorBatch(long uid, List<Long> anchors) {
        Map<Long, Boolean> result = new HashMap<>();
        for (Long anchor : anchors) {
            result.put(anchor, subscribed.contains(anchor));
        }
        notifyClients(IAttentionFriendClient.class, "onQueryBookAnchorBatchResult", uid, result);
    }
}
