// Stand-in for the host's live push core: keeps the "followed anchor is live" notices the room hands it and lists them.
package com.garvato.core.livepush;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

public class LivePushCore extends AbstractBaseCore implements ILivePushCore {
    private final List<SubscriptionInfo> living = new ArrayList<SubscriptionInfo>();

    @Override
    public void queryLivePushList(long uid, int pageNo, int pageSize) {
        notifyClients(ILivePushClient.class, "onQueryLivePushList", 0, (int) uid, 1, living.size(),
                new ArrayList<SubscriptionInfo>(living), 0L);
    }

    /** The host's own pages read this; the room does not. */
    @Override
    public void setLivePushPageShowing(boolean showing) {
    }

    /** The host's own pages read this (a room turns it off when the user exits); the room's notices do not. */
    @Override
    public void setLivePushEnabled(boolean enabled) {
    }

    /** The host's own pages read this; the room does not. */
    @Override
    public void setCurrentIsLivingPrivate(boolean isLivingPrivate) {
    }

    /** A followed anchor went live: listed (once per anchor) and shown in the room. */
    @Override
    public void setCurremtIsLivingPravteMsg(SubscriptionInfo info) {
        if (info == null) {
            return;
        }
        for (int i = living.size() - 1; i >= 0; i--) {
            if (living.get(i).liveId == info.liveId) {
                living.remove(i);
            }
        }
        living.add(0, info);
        notifyClients(ILivePushClient.class, "onNotify", info);
        notifyClients(ILivePushClient.class, "onAddLiveNoticeData");
    }
}
