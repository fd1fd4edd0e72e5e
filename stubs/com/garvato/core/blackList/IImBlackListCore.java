// Stand-in for the host core's IM black list interface.
package com.garvato.core.blackList;

import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * The user's IM black list; answers IImBlackListClient onIsInBlackListRes, onImDelBlackListBatchRes and
 * onMoveBuddyToBackListNotify.
 */
public interface IImBlackListCore extends IBaseCore {

    void queryInBlackList(long uid);

    void addToBlackList(long uid);

    /** A sequence number for removeBlackList, which its reply carries. */
    int nextRequestSeq();

    void removeBlackList(List<Long> uids, int seq);
}
