/*
 * Presenter contract for the program info views: lifecycle callbacks, plus requests for profile,
 * auth-V, follow, program uid and second video, keyed by anchor uid, and one unkeyed request for
 * the next live broadcast.
 */
package com.yy.mobile.ui.programinfo.b;

import com.yy.mobile.ui.common.mvp.IBasePresenter;

public interface IProgramInfoPresenter extends IBasePresenter {

    /** The host view's lifecycle, passed on by the program info views. */
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void requestAnchorProfile(long anchorUid);

    void requestAuthV(long anchorUid);

    void requestNextLiveBroadcast();

    void requestSecondVideo(long secondAnchorUid);

    void onFollowClick(long anchorUid);

    void requestProgramUid(long anchorUid);
}
