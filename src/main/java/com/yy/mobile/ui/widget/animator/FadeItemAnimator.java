/*
 * Fills in the per-item hooks of BaseItemAnimator. Added items fade in, removed items fade out,
 * and changed items cross-fade while the old view slides by the position change. Each reset method
 * sets alpha back to fully opaque, so recycled views show normally.
 */
package com.yy.mobile.ui.widget.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator that fades items in and out.
 */
public class FadeItemAnimator<T> extends BaseItemAnimator<T> {

    @Override
    public void prepareAddAnimation(RecyclerView.ViewHolder holder) {
        // Starting at alpha 0 is what animateAddImpl fades up from.
        ViewCompat.setAlpha(holder.itemView, 0.f);
    }

    @Override
    public ViewPropertyAnimatorCompat animateAddImpl(final RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView)
                .alpha(1)
                .setDuration(getAddDuration())
                .setInterpolator(getInterpolator());
    }

    @Override
    public void resetAfterAdd(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 1f);
    }

    @Override
    public ViewPropertyAnimatorCompat animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView)
                .setDuration(getRemoveDuration())
                .alpha(0)
                .setInterpolator(getInterpolator());
    }

    @Override
    public void resetAfterRemove(RecyclerView.ViewHolder holder) {
        // Without this, a removed view that is reused for another item would stay invisible.
        ViewCompat.setAlpha(holder.itemView, 1f);
    }

    @Override
    public ViewPropertyAnimatorCompat animateChangeOld(RecyclerView.ViewHolder oldHolder, ItemHolderInfo info) {
        // The old view fades out while it slides by the position change; moving from (0, 100) to
        // (0, 160) shifts it 60 down.
        return ViewCompat.animate(oldHolder.itemView)
                .setDuration(getChangeDuration())
                .alpha(0)
                .translationX(info.toX - info.fromX)
                .translationY(info.toY - info.fromY)
                .setInterpolator(getInterpolator());
    }

    @Override
    public ViewPropertyAnimatorCompat animateChangeNew(RecyclerView.ViewHolder newHolder) {
        // The new view fades in and settles back to translation 0.
        return ViewCompat.animate(newHolder.itemView)
                .translationX(0).translationY(0)
                .setDuration(getChangeDuration())
                .alpha(1)
                .setInterpolator(getInterpolator());
    }

    @Override
    public void resetAfterChange(RecyclerView.ViewHolder viewHolder) {
        ViewCompat.setAlpha(viewHolder.itemView, 1f);
    }

}
