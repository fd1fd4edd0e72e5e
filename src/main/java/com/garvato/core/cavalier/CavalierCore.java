package com.garvato.core.cavalier;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.ChannelMessage;

public interface CavalierCore extends IBaseCore {

    void onAppStart();

    void reportNewDevice();

    void queryNickGuid();

    void reportTask(long uid, int taskId, int actionCount);

    void queryTaskRewardList();

    void reportTaskRegister(String uid);

    void queryTaskList(long uid);

    void queryTaskProgress(long uid);

    void queryCavalierInfo(long uid);

    void queryCavalierOtherInfo(long uid);

    CavalierInfo getCavalierInfo(long uid);

    int getRewardCount();

    int getNickGuidValue();

    void resetNickGuidValue();

    int getNickGuidCache();

    void resetNickGuidCache();

    String getRewardMessage();

    void setFinishPending(boolean flag);

    boolean isFinishPending();

    int loadNextTask();

    void setRewardPending(boolean flag);

    boolean isRewardPending();

    /** Whether the user has opened the Me tab since the app started; a reward then shows no red dot. */
    void setMeTabVisited(boolean visited);

    boolean isMeTabVisited();

    ChannelMessage buildUpgradeMessage(long uid, String nickName, int level, long num, int upgrade);

    ChannelMessage buildEmptyMessage(long uid, String nickName, int level, int type, int newMsgCount);
}
