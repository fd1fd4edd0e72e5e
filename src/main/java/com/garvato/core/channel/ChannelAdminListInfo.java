package com.garvato.core.channel;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The admins of the current channel: their uids, and the details of those shown, by uid.
 */
public class ChannelAdminListInfo {
    public List<Long> channelAdminList = new ArrayList<>();
    public LongSparseArray<AdminInfo> channelAdminMap = new LongSparseArray<>();
    public boolean isReqSuccess;

    public void clear() {
        channelAdminList.clear();
        channelAdminMap.clear();
        isReqSuccess = false;
    }
}
