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

    void setInChannel(boolean inChannel);

    boolean isPendingUpGradeEffect();

    void clearPendingUpGradeEffect();

    boolean isDownGradePending();

    void clearDownGradeState();
}
