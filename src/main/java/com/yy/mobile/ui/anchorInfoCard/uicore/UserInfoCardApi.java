/*
 * Declares the bridge API that shows or hides a user's info card in a given fragment manager,
 * given the user id and a flag passed through from the caller.
 */
package com.yy.mobile.ui.anchorInfoCard.uicore;

import android.support.v4.app.FragmentManager;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

public abstract class UserInfoCardApi extends BaseApi {
    /**
     * 展示用户个人信息卡片
     */
    public abstract void showUserInfoCard(FragmentManager fragmentManager, long userId, boolean isFromAttention);

    /**
     * 不展示用户卡片
     */
    public abstract void hideUserInfoCard(FragmentManager fragmentManager, long userId, boolean isFromAttention);

}
