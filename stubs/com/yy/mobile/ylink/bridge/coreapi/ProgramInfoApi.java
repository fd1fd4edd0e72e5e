// Stand-in for the host app's user-page API.
package com.yy.mobile.ylink.bridge.coreapi;

import android.content.Context;

import com.yy.mobile.ylink.bridge.HostPages;

/**
 * User pages are host pages. The host's instant-messaging names are its own; this host knows none.
 */
public class ProgramInfoApi extends BaseApi {

    public String getAnchorNickNameByIM(long uid) {
        return null;
    }

    public void showProfileActivity(Context context, long uid, int userType, boolean isLiving) {
        HostPages.open(context, "profile", "uid", uid, "userType", userType);
    }

    public void showUserGalleryActivity(Context context, long uid) {
        HostPages.open(context, "userGallery", "uid", uid);
    }

    public void showUserReplayActivity(Context context, long uid) {
        HostPages.open(context, "userReplay", "uid", uid);
    }

    public void showUserDuanpaiActivity(Context context, long uid) {
        HostPages.open(context, "userShortVideo", "uid", uid);
    }
}
