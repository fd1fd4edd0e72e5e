package com.yy.mobile.ui.anchorInfoCard.userview;

import android.view.View;

import java.util.Map;

/**
 * The header of a user card: the user's face, name, levels, badges and fans.
 */
public interface UserInfoView2 {
    View getRootView();

    /** Shows the user and asks the cores for the rest of the card. */
    void bindUser(long uid, String iconUrl);

    String getNikeName();

    void setExtendData(Map<String, String> extendData);

    void refreshSpeakForbidIcon();

    void setAnchorLevel(int level);

    void onNobleTypeChanged(int type);

    void setFollowEnabled(boolean enabled);

    void setNobleEnabled(boolean enable);

    void setZhuboLevelVisible(boolean visible);

    void setShowFans(boolean show);

    /** The user was followed: one fan more. */
    void increaseFansNum();

    void decreaseFansNum();

    void enableTrueLove();

    void release();
}
