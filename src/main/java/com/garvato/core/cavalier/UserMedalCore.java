package com.garvato.core.cavalier;

import com.garvato.core.IBaseCore;
import com.yy.mobile.yyprotocol.core.Uint32;
import java.util.List;
import java.util.Map;

public interface UserMedalCore extends IBaseCore {

    void queryComsumeTaskInfo(long uid, long topCid, long subCid);

    void reportComsumeTaskCount(int count);

    void setComboTaskWebState(long uid, boolean isWebViewShow);

    ComsumeTaskFinishInfo getComsumeTaskFinishInfo(long uid);

    void setComsumeTaskWebShown(long uid, boolean isShow);

    boolean isComboWebShown();

    void setComboWebShown(boolean isComboWebShown);

    void setMarqueeVisible(boolean visible);

    /** The revenue line of the public chat waits while the marquee shows. */
    boolean isRevenueBlocked();

    void queryMedalWall(long uid);

    void queryMedalConfig(Uint32 uid);

    void queryUserMedalInfo(List<Uint32> uidlist, TaskProtocol.MEDAL_TYPE key);

    UserMedalInfo getSelfMedalInfo();

    void fillMedalWallParams(Map<String, String> params);

    String getMedalWallUrl(int type, TaskProtocol.MEDAL_TYPE key);

    int parseComboWeight(String weight);

    NTCommonInfo getComboTaskInfo();

    void clearComboTaskInfo();

    int getComboFinishCount();

    void setComboFinishCount(int comboFinishCount);

    boolean isMedalConfigReady();
}
