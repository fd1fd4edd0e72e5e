package com.yy.mobile.ui.gift.guid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.ui.utils.AbstractViewController;

/**
 * The tip over the gift icon that invites the user to the first charge offer. It starts hidden
 * and hides itself after a few seconds.
 */
public class FirstChargeGuideView extends AbstractViewController {

    public FirstChargeGuideView() {
        autoHide = true;
        hidden = true;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return GuideTips.create(getContext(), "");
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        GuideTips.place(rootView, isLandscape);
    }

    /** For a user who has not opened the gift panel yet. */
    public void showGuide() {
        showText("首充礼包等你来拿");
    }

    /** For a user who opened the gift panel but has not charged. */
    public void showGuideAfterClick() {
        showText("首充礼包还没领取哦");
    }

    /** For a user who can no longer take the offer, by the day the account was made. */
    public void showGuideForRegDate(long regDate) {
        showText("注册" + regDate + "天内首充有好礼");
    }

    private void showText(String text) {
        if (rootView instanceof TextView) {
            ((TextView) rootView).setText(text);
            show();
        }
    }
}
