package com.yy.mobile.ui.basicfunction.uicore;

import com.garvato.core.IBaseCore;

import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.BrightnessHolder;
import java.util.List;
import java.util.Map;

public interface IBasicFunctionCore extends IBaseCore {
    void setFunctionMenuOptions(List<FunctionMenuOption> mFunctionMenuOptions);

    List<FunctionMenuOption> getFunctionMenuOptions();

    void setCustomShareCallBack(CustomShareCallBack callBack);

    void setShowMode(int mode);

    int getShowMode();

    void setSlideMenuVisible(boolean visible);

    boolean isSlideMenuVisible();

    void reportEvent(int index, long partFlag, int columnId, long anchorUid, String jsonData, String pageId, String itemId, Map<String, String> values);

    void setLiveRoomBrightnessCache(int value);

    int getLiveRoomBrightnessCache();

    void setBrightnessHolder(BrightnessHolder brightnessHolder);

    BrightnessHolder getBrightnessHolder();

    void showSlideFunctions();

    void hideSlideFunctions();

    /** A code rate was chosen while no caller waits for it: tells the IBasicFunctionClient receivers. */
    void onCodeRateConfirm();

    LuckyWheelCallBack getLuckyWheelCallBack();

    LoveHeartCallBack getLoveHeartCallBack();

    void setVoteActionCallBack(VoteActionCallBack callBack);

    VoteActionCallBack getVoteActionCallBack();

    void setVoteActionHidden(boolean hide);

    boolean isVoteActionHidden();

    AmbientLightCallBack getAmbientLightCallBack();

    boolean isAmbientLightHidden();

    void setLuckyWheelHidden(boolean hide);

    boolean isLuckyWheelHidden();

    long getChannelStartTime();

    void setChannelStartTime(long startTime);

    long getLastActionTime();

    void refreshSubChannel();

    void clearActions();

    boolean addActionInfo(ActionInfo actionInfo);

    void removeActionInfo(String actionTag);

    List<ActionInfo> getActionInfos();

    void addTag(String actionTag);

    void removeTag(String actionTag);

    List<String> getTags();

    void clearActionInfos();

    void setSubChannelVisible(boolean visible);

    boolean isSubChannelVisible();

    /** The built-in functions of the slide menu. */
    enum FunctionMenuOption {
        LISTENSHOW, PRIVATECHAT, SUB_CHANNEL
    }

    /** Replaces the room's share panel with the business's own share. */
    interface CustomShareCallBack {
        void onShare();
    }

    /** Replaces the room's report with the business's own report. */
    interface CustomReportCallBack {
        void onReport();
    }

    interface VoteActionCallBack {
        void onVoteAction();
    }

    interface LuckyWheelCallBack {
    }

    interface LoveHeartCallBack {
    }

    interface AmbientLightCallBack {
    }

    interface PrivateChatCallBack {
    }
}
