package com.yy.live.module.giftmodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.liveapi.gift.IGiftServiceApi;
import com.yy.mobile.ui.gift.IGiftUIListener;

/**
 * The gift button of the room. It pops in when shown and tells IGiftUIListener clients when it
 * shows or hides.
 */
public class GiftIconView {

    private final ImageView iconView;
    private Animator.AnimatorListener animationListener;

    public GiftIconView(Context context) {
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageResource(R.drawable.icon_liwu);
    }

    public View getRootView() {
        return iconView;
    }

    public void setClickListener(View.OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }

    /** Told when the next pop-in animation ends. */
    public void addAnimationListener(Animator.AnimatorListener listener) {
        animationListener = listener;
    }

    public void show() {
        if (iconView.getVisibility() == View.VISIBLE) {
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        AnimatorSet popIn = new AnimatorSet();
        popIn.playTogether(ObjectAnimator.ofFloat(iconView, View.SCALE_X, 0f, 1f),
                ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 0f, 1f));
        popIn.setDuration(300);
        if (animationListener != null) {
            popIn.addListener(animationListener);
            animationListener = null;
        }
        popIn.start();
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftIconVisibleChanged", true);
    }

    public void hide() {
        if (iconView.getVisibility() == View.GONE) {
            return;
        }
        iconView.setVisibility(View.GONE);
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftIconVisibleChanged", false);
    }

    /** Shows the look of the state: the gift, the PK gift or the PK first charge. */
    public void updateState(IGiftServiceApi.GiftIconState state) {
        if (state == IGiftServiceApi.GiftIconState.pkgift) {
            iconView.setImageResource(R.drawable.icon_pk_gift);
        } else if (state == IGiftServiceApi.GiftIconState.pkfirstcharge) {
            iconView.setImageResource(R.drawable.icon_gift_first_charge);
        } else {
            iconView.setImageResource(R.drawable.icon_liwu);
        }
    }
}
