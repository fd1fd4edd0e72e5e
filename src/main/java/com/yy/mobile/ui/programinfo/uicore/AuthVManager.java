package com.yy.mobile.ui.programinfo.uicore;

import com.garvato.core.IBaseCore;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import com.yy.mobile.ui.programinfo.a.ProfileInfo;

public interface AuthVManager extends IBaseCore {
    void setAuthVCallback(AuthVCallback provider);

    Bitmap requestAuthV(long key, ImageView view);

    void setAdImageHidden(boolean adImageHidden);

    void setAdNamingHidden(boolean adNamingHidden);

    boolean isAdHidden();

    void setAuthVBitmap(Bitmap authVBitmap);

    Bitmap getAuthVBitmap();

    void setAuthVImgHidden(boolean hide);

    void setNickName(final String nickName);

    void setFansCount(int fansCount);

    void setFansCountHidden(boolean hide);

    void setChannelIdHidden(boolean hide);

    boolean isChannelIdHidden();

    void setProfileLayoutHidden(boolean hideProfileLayout);

    boolean isProfileLayoutHidden();

    void setNicknameVisible(boolean visible);

    boolean isNicknameVisible();

    void setChannelNameVisible(boolean visible);

    boolean isChannelNameVisible();

    void setNickNameIconHidden(boolean hide);

    boolean isNickNameIconHidden();

    void setNickNameIcon(Bitmap nickNameIcon);

    void setAuthVBackground(Drawable authVBackground);

    Drawable getAuthVBackground();

    void setNickNameIconBackground(Drawable background);

    boolean isJoinChannelFailed();

    void showContributionList(View view);

    void hideContributionList();

    void showNobleGrade(View view);

    void hideNobleGrade();

    void showRealLove(View view);

    void hideRealLove();

    void setProfileInfo(long anchorUid, boolean clickTriggered, boolean success);

    ProfileInfo getProfileInfo();

    void setContributionCallback(ContributionListener callback);

    ContributionListener getContributionListener();

    void setRealLoveCallback(ProgramInfoImageSender callback);

    ProgramInfoImageSender getImageSender();

    void clearCallbacks();

    void setProgramUid(long uid);

    long getProgramUid();

    /** Set by the program info view while it shows; a view starting while it is set clears the old anchor info. */
    void setProgramInfoShown(boolean shown);

    boolean isProgramInfoShown();

    /** Gives the authentication badge of a user for an image view, or null when it comes later. */
    interface AuthVCallback {
        Bitmap requestAuthV(long userId, ImageView imageView);
    }

    /** Shows a contribution line of the channel in the program info. */
    interface ContributionListener {
        void sendContributionText(long sid, long ssid, String text);
    }

    /** Shows an image of the channel in the program info. */
    interface ProgramInfoImageSender {
        void sendImage(long sid, long ssid, Bitmap bitmap);
    }
}
