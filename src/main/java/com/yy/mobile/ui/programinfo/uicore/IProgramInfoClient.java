/*
 * Listener interface through which ProgramInfoCore pushes program info changes to views. The core
 * calls these methods through ICoreManagerBase.notifyClients by their names as strings, so
 * renaming a method here must be matched in those calls. The pairs of add and remove methods hand
 * over a whole view to insert, then ask for it to be removed.
 */
package com.yy.mobile.ui.programinfo.uicore;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.yy.mobile.ui.programinfo.a.NextLiveInfo;
import com.garvato.core.ICoreClient;

public interface IProgramInfoClient extends ICoreClient {

    void onSetProgramInfoClickable(boolean clickable);

    void onSetAuthV(Bitmap authVBitmap);

    /**
     * Carries no data. A listener pulls the avatar by calling requestAuthV on the core.
     */
    void onSetAuthVListener();

    void onSetAuthVImgHidden(boolean hide);

    void onSetNickName(String nickName);

    void onSetNickNameIcon(Bitmap nickNameIcon);

    void onSetNickNameIconBackground(Drawable nickNameIconBackground);

    void onSetAuthVBackground(Drawable authVBackground);

    void onSetNickNameIconHidden(boolean hidden);

    void setFansCount(int count);

    void onSetFansCountHidden(boolean hidden);

    void onSetChannelIDHidden(boolean hidden);

    void onSetProfileLayoutHidden(boolean hidden);

    void onFollowResult(long anchorUid, String nickName, boolean isClickTriggered, boolean followResult);

    /**
     * Receives a NextLiveInfo built from a schedule-next response, with uid already turned into a
     * string.
     */
    void onScheduleNextLiveBroadcast(NextLiveInfo info);

    void onProgramInfoCreated();

    void setAnchorHeadIconUrl(String iconUrl);

    //贡献榜
    void onAddContributionListView(View contributionListView);
    void onRemoveContributionListView();

    //贵族等级
    void onAddNobleGradeView(View nobleGradeView);
    void onRemoveNobleGradeView();

    //真爱
    void onAddRealLoveView(View realLoveView);
    void onRemoveRealLoveView();

    void onSetProgramUid(long uid);

    void onAdNamingImageHidden(boolean hidden);
}
