package com.yy.mobile.ui.anchorInfoCard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;

import com.yy.mobile.ui.anchorInfoCard.uicore.UserInfoCardApi;

/**
 * The user card the host can open over its own screens: the anchor info card of the user.
 */
public class AnchorInfoCardUiImpl extends UserInfoCardApi {

    private static final String TAG = "ANCHORINFOCARD_COMPENENT";

    @Override
    public void showUserInfoCard(FragmentManager fragmentManager, long userId, boolean isFromAttention) {
        if (fragmentManager != null && userId != 0) {
            AnchorInfoCardPopupComponent.newInstance(userId, "", true).show(fragmentManager, TAG);
        }
    }

    @Override
    public void hideUserInfoCard(FragmentManager fragmentManager, long userId, boolean isFromAttention) {
        if (fragmentManager != null) {
            Fragment card = fragmentManager.findFragmentByTag(TAG);
            if (card instanceof DialogFragment) {
                ((DialogFragment) card).dismissAllowingStateLoss();
            }
        }
    }
}
