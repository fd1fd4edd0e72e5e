// Stand-in for the host framework's follow core: the user's follows kept in memory for this run.
package com.garvato.core.subscribe;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ent.v2.EntContextV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SubscribeCore extends AbstractBaseCore implements ISubscribeCore {
    private final Set<Long> subscribed = ConcurrentHashMap.newKeySet();
    /** Uids whose follow state was set or answered in this run: the cache hasSubscribeInfo reads. */
    private final Set<Long> known = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requestSeq = new AtomicInteger();

    /** Following needs a logged-in user. The answer with the request id comes back later on the main thread, as a server's would. */
    @Override
    public String subscribe(final long uid) {
        final String requestId = "subscribe-" + requestSeq.incrementAndGet();
        final boolean result = LoginUtil.isLogined();
        if (!result) {
            notifyClients(ISubscribeClient.class, "onSubscribeResult", uid, false, "not logged in");
        } else {
            subscribed.add(uid);
            known.add(uid);
            notifyClients(ISubscribeClient.class, "onSubscribeResult", uid, true, "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyClients(ISubscribeClient.class, "onSubscribeResultWithContext", uid, result, new EntContextV2(requestId));
            }
        });
        return requestId;
    }

    @Override
    public void unSubscribe(long uid) {
        boolean removed = subscribed.remove(uid);
        known.add(uid);
        notifyClients(ISubscribeClient.class, "onUnSubscribeResult", uid, removed);
    }

    @Override
    public void updateSubscribe(long uid, boolean subscribe) {
        known.add(uid);
        if (subscribe) {
            subscribed.add(uid);
        } else {
            subscribed.remove(uid);
        }
    }

    @Override
    public boolean isSubscribed(long uid) {
        return subscribed.contains(uid);
    }

    @Override
    public boolean hasSubscribeInfo(long uid) {
        return known.contains(uid);
    }

    /** Only the logged-in user's follows are held here, so only that user's count is answered. */
    @Override
    public void requestSubscribeNum(long uid) {
        if (LoginUtil.isLogined() && uid == LoginUtil.getUid()) {
            notifyClients(ISubscribeClient.class, "onQuerySubscribeNumResult", uid, (long) subscribed.size());
        }
    }

    @Override
    public void queryBookAnchorBatch(long uid, List<Long> anchors) {
        Map<Long, Boolean> result = new HashMap<>();
        for (Long anchor : anchors) {
            result.put(anchor, subscribed.contains(anchor));
            known.add(anchor);
        }
        notifyClients(IAttentionFriendClient.class, "onQueryBookAnchorBatchResult", uid, result);
    }
}
