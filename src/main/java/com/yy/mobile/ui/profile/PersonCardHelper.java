package com.yy.mobile.ui.profile;

import android.support.v4.app.FragmentManager;

/**
 * Opens the card of a user (PersonalInfoPopupComponent).
 */
public class PersonCardHelper {

    public static void showPersonCard(long uid, FragmentManager fragmentManager) {
        showPersonCard(false, uid, fragmentManager);
    }

    /**
     * @param dimBehind whether the room behind the card is dimmed
     */
    public static void showPersonCard(boolean dimBehind, long uid, FragmentManager fragmentManager) {
        if (fragmentManager == null || uid == 0) {
            return;
        }
        PersonalInfoPopupComponent.newInstanceDimBehind(uid, dimBehind).show(fragmentManager, "Personal_Info_Popup_-Fragment");
    }
}
