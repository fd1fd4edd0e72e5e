/*
 * View contract for program info: nickname, auth-V icon, online count and program uid, with T as
 * the type returned by getPresenter.
 */
package com.yy.mobile.ui.programinfo.b;

import android.view.View;

public interface IProgramInfoView<T> {

    void showNickName(String nickName, int anchorUid);
    void setAuthVIcon(int resourceId);

    void setOnlineCountText(String text);

    void resetProfile();

    View getView();

    long getProgramUid();

    void setProgramUid(long uid);

    T getPresenter();
    void onSetNickName(String nickName);
}
