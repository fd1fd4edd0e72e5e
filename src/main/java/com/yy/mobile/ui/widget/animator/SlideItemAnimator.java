/*
 * Slides added items in from past the right edge of the list and removed items out past it, fading
 * them at the same time, with change animations turned off. Each add or remove measures the gap
 * from the item's decorated left edge to the list's width and uses it as the slide offset. The
 * reset methods clear both translation and alpha so that recycled views start clean.
 */
package com.yy.mobile.ui.widget.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Based on {@link FadeItemAnimator}
 *
 * Slides items in from and out to the right edge of the {@link RecyclerView}.
 *
 * This class does not animate change for item(s)
 */

public class SlideItemAnimator extends FadeItemAnimator<SlideItemAnimator> {
    /**
     * Used only to measure the slide distance, from its width and its layout manager.
     */
    private RecyclerView recyclerView;
    private float slideDistance;

    public SlideItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setSupportsChangeAnimations(false);
    }

    @Override
    public void prepareAddAnimation(RecyclerView.ViewHolder holder) {
        // slideDistance is one shared field, recomputed on each add and each remove.
        computeSlideDistance(holder);
        ViewCompat.setTranslationX(holder.itemView, slideDistance);
    }

    @Override
    public ViewPropertyAnimatorCompat animateAddImpl(RecyclerView.ViewHolder holder) {
        // Slides back to translation 0 from the offset set in prepareAddAnimation.
        return ViewCompat.animate(holder.itemView)
                .translationX(0)
                .alpha(1)
                .setDuration(getAddDuration())
                ;
    }

    @Override
    public void resetAfterAdd(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 1f);
        ViewCompat.setTranslationX(holder.itemView, 0);
    }

    @Override
    public ViewPropertyAnimatorCompat animateRemoveImpl(RecyclerView.ViewHolder holder) {
        // Clearing translation first makes the remove slide start from the item's resting place.
        ViewCompat.setTranslationX(holder.itemView, 0);
        computeSlideDistance(holder);
        return ViewCompat.animate(holder.itemView)
                .alpha(0)
                .translationX(slideDistance)
                .setDuration(getRemoveDuration())
                ;
    }

    @Override
    public void resetAfterRemove(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationX(holder.itemView, 0);
        ViewCompat.setAlpha(holder.itemView, 1f);
    }

    private void computeSlideDistance(RecyclerView.ViewHolder holder) {
        // A list 1080 wide with the item's decorated left at 40 gives 1040, which moves the item's
        // left edge exactly to the list's right edge.
        slideDistance = recyclerView.getWidth() - recyclerView.getLayoutManager().getDecoratedLeft(holder.itemView);
        Log.d("ItemAnimator", "retrieveItemPosition: " + slideDistance);
    }

    /**
     * Change animations start without delay.
     * @return 0
     */
    @Override
    public long getChangeDelay(long changeDuration, long moveDuration,
                               long removeDuration) {
        return 0;
    }

    /**
     * Move animations start without delay.
     * @return 0
     */
    @Override
    public long getMoveDelay(long changeDuration, long moveDuration,
                             long removeDuration) {
        return 0;
    }
}
