/*
 * Keeps a bounded, insertion-ordered list of online user ids for the current mobile live channel.
 * The list is fed by two channel-link events and cleared on leaving the channel. Incremental
 * pushes apply up to 30 removals and then up to 30 additions. A push is dropped whole when it
 * arrives within a second of the last accepted push and carries more than 60 changes. Full-list
 * updates add every id. After each handled event, the list is passed to clients through
 * channelOnlineUserNotify. getOnlineUids returns the list itself, not a copy.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.liveapi.message.SessionListInfo;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelUserInfo;

import java.util.LinkedList;
import java.util.List;

public class MobileLiveOnlineUserCore extends AbstractBaseCore implements IMobileLiveOnlineUserCore {

    public static final String LOG_TAG = "MobileLiveChannelOnlineUserCoreImpl";

    /**
     * 最多保持的在线人的数量
     */
    private static final int MAX_ONLINE_UIDS = 400;
    /**
     * 每次更新最多导致的上线人的数量
     */
    private static final int MAX_UPDATES_PER_PUSH = 30;
    /**
     * 每次更新最多导致的下线人的数量
     */
    private static final int MAX_REMOVES_PER_PUSH = 30;
    /**
     * 最小更新间隔
     */
    private static final int MIN_PUSH_INTERVAL_MS = 1000;

    public MobileLiveOnlineUserCore() {
        ICoreManagerBase.addClient(this);
    }

    /**
     * Time of the last accepted push. Starting at 0 means the first push always passes the
     * interval test.
     */
    private long lastPushTime = 0;

    /**
     * Returns true only when the uid was appended. A zero uid is ignored, and an id already
     * present keeps its position instead of moving to the tail.
     */
    private boolean addOnlineUid(long uid) {
        boolean modified = false;
        if (uid != 0) {
            // At capacity the oldest entry (the head) is evicted only when a uid not already
            // present is about to be added.
            if (onlineUids.size() >= MAX_ONLINE_UIDS && !onlineUids.contains(uid)) {
                onlineUids.pop();
            }
            if (!onlineUids.contains(uid)) {
                onlineUids.add(uid);
                modified = true;
            }
        }
        return modified;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onPushOnlineUserList(SessionListInfo et) {
        // Pushes arriving outside a mobile live session are ignored.
        if (!ICoreManagerBase
                .getCore(IMobileLiveCore.class).isInMobileLive())
            return;

        if (et == null)
            return;

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(
                LOG_TAG ,
                "onPushOnlineUser et.removes = " + StringUtils.size(et.removes)
                    + " et.updates = " + StringUtils.size(et.updates));
        }
        // 间隔过短且变动过多时丢弃本次推送
        if ((System.currentTimeMillis() - this.lastPushTime) < MIN_PUSH_INTERVAL_MS
                && (StringUtils.size(et.removes) + StringUtils
                .size(et.updates)) > MAX_UPDATES_PER_PUSH
                + MAX_REMOVES_PER_PUSH) {
            // For example, a push 500 ms after the last one with 40 removes and 25 updates (65 >
            // 60) is dropped. With 30 and 30 it is kept.
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(
                    LOG_TAG ,
                    "onPushOnlineUser drop");
            }
            return;
        }
        // Only accepted pushes reset the interval timer.
        this.lastPushTime = System.currentTimeMillis();
        // 对集合做减法
        if (et.removes != null && et.removes.size() > 0) {
            for (int i = 0; i < et.removes.size()
                    && i < MAX_REMOVES_PER_PUSH; i++) {
                long removeId = et.removes.get(i);
                // removeId is a primitive long, so it is boxed to Long and removed by value. An
                // int here would select remove(int index) instead.
                onlineUids.remove(removeId);
            }
        }
        // 对集合做加法
        if (et.updates != null && et.updates.length > 0) {
            for (int i = 0; i < et.updates.length
                    && i < MAX_UPDATES_PER_PUSH; i++) {
                // Field 1 of each update record holds the user id as a signed int. It is widened
                // as unsigned before being added.
                int userId = et.updates[i].getIntValue(1);
                addOnlineUid(toUnsignedLong(userId));
            }
        }
        // Clients are notified even when no id was actually added or removed.
        notifyClients(
                IMobileLiveChannelOnlineUserClient.class,
            "channelOnlineUserNotify", onlineUids);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onUpdateOnlineUidList(List<ChannelUserInfo> onlineUserInfoList) {
        if (!ICoreManagerBase
                .getCore(IMobileLiveCore.class).isInMobileLive()) {
            return;
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(LOG_TAG,
                    "onUpdateOnlineUidList onUpdateOnlineUidList = " + onlineUserInfoList.toString());
        }

        for (ChannelUserInfo onlineUserInfo : onlineUserInfoList) {
            addOnlineUid(onlineUserInfo.userId);
        }

        notifyClients(
                IMobileLiveChannelOnlineUserClient.class,
            "channelOnlineUserNotify", onlineUids);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        onlineUids.clear();
    }

    private LinkedList<Long> onlineUids = new LinkedList<Long>();

    private long toUnsignedLong(int x) {
        // For example, -2 becomes 4294967294. Positive values and 0 are unchanged.
        return x > 0 ? x : x & 0xffffffffL;
    }

    @Override
    public LinkedList<Long> getOnlineUids() {
        return onlineUids;
    }

}
