package com.garvato.core.channel.micinfo;

import com.garvato.core.IBaseCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The mic queue with each user's name and speaking state. Callers reach several operations under
 * other names; those are the default methods.
 */
public interface IChannelMicCore extends IBaseCore {

    void queryTopMicInfo(long tCid, long sCid, int size);

    List<MicTopInfo> getMicQueueList();

    void clearChannelMicInfo();

    void updateSpeakState(long uid, int speak);

    MicTopInfo getTopMicInfo();

    default void queryMicInfo(long tCid, long sCid, int size) {
        queryTopMicInfo(tCid, sCid, size);
    }

    default void requestMicInfo(long tCid, long sCid, int size) {
        queryTopMicInfo(tCid, sCid, size);
    }

    default MicTopInfo getCurrentMicInfo() {
        return getTopMicInfo();
    }

    default MicTopInfo getMicInfo() {
        return getTopMicInfo();
    }

    default MicTopInfo getMicTopInfo() {
        return getTopMicInfo();
    }

    default List<MicTopInfo> getMicInfoList() {
        return getMicQueueList();
    }

    default List<MicTopInfo> getTopMicInfoList() {
        return getMicQueueList();
    }

    default List<Long> getMicQueue() {
        List<Long> uids = new ArrayList<>();
        for (MicTopInfo info : getMicQueueList()) {
            uids.add(info.uid);
        }
        return uids;
    }

    default void resetMic() {
        clearChannelMicInfo();
    }
}
