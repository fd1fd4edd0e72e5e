package com.garvato.core.noble;

import com.garvato.core.IBaseCore;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.noble.bean.NobleTypeBean;

public interface NobleCore3 extends IBaseCore {

    void queryNobleTaskProgress(String spreadOrderId);

    void setNeedPlayIconEffect(boolean needPlayIconEffect);

    void setIconEffectEnabled(boolean enable);

    int getState();

    void setState(int state);

    boolean isChannelLeft();

    void setChannelLeft(boolean channelLeft);

    NNobleEnterBroadCastEntity getEnterBroadCast();

    void setEnterBroadCastRead(boolean enterBroadCastRead);

    void requestNobleType(long uid);

    void requestNobleInfo(long uid);

    int getDefaultDelay();

    NobleTypeBean getNobleType();

    NobleInfoBean getNobleInfo();

    boolean hasRebate();

    void setRebateClaimed(boolean claimed);

    void checkExpire();

    boolean isOldNoble();

    /** The first type of the new nobles: types from 1 up to this one are the old nobles. */
    int getMaxNobleType();

    /** The type of a user without noble (3): higher types are nobles. */
    int getBaseNobleType();

    /** Whether the user without noble had one before (an old noble that ran out). */
    boolean hasNobleRecord();

    /** The user's noble as the messages carry it: type + level * 10000, or 0 without noble info. */
    int getVulgarTag();

    void setInChannel(boolean inChannel);

    boolean isPendingUpGradeEffect();

    void clearPendingUpGradeEffect();

    boolean isDownGradePending();

    void clearDownGradeState();
}
