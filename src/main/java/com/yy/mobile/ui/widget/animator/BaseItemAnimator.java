package com.yy.mobile.ui.widget.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView item animator whose add, remove and change animations come from its subclass; moves slide items to
 * their new place. Removals run first, then moves and changes, then additions, each after the delays of
 * getMoveDelay and getChangeDelay.
 */
public abstract class BaseItemAnimator<T> extends SimpleItemAnimator {

    /** Where a changed item was and where it goes. */
    public static class ItemHolderInfo {
        public RecyclerView.ViewHolder oldHolder;
        public RecyclerView.ViewHolder newHolder;
        public int fromX;
        public int fromY;
        public int toX;
        public int toY;
    }

    private final Interpolator interpolator = new LinearInterpolator();
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<ItemHolderInfo> pendingMoves = new ArrayList<>();
    private final List<ItemHolderInfo> pendingChanges = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    public abstract void prepareAddAnimation(RecyclerView.ViewHolder holder);

    public abstract ViewPropertyAnimatorCompat animateAddImpl(RecyclerView.ViewHolder holder);

    public abstract void resetAfterAdd(RecyclerView.ViewHolder holder);

    public abstract ViewPropertyAnimatorCompat animateRemoveImpl(RecyclerView.ViewHolder holder);

    public abstract void resetAfterRemove(RecyclerView.ViewHolder holder);

    public abstract ViewPropertyAnimatorCompat animateChangeOld(RecyclerView.ViewHolder oldHolder, ItemHolderInfo info);

    public abstract ViewPropertyAnimatorCompat animateChangeNew(RecyclerView.ViewHolder newHolder);

    public abstract void resetAfterChange(RecyclerView.ViewHolder holder);

    public Interpolator getInterpolator() {
        return interpolator;
    }

    /** How long moves wait: until the removals are done. */
    public long getMoveDelay(long changeDuration, long moveDuration, long removeDuration) {
        return removeDuration;
    }

    /** How long changes wait: until the removals are done. */
    public long getChangeDelay(long changeDuration, long moveDuration, long removeDuration) {
        return removeDuration;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        prepareAddAnimation(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        if (fromX == toX && fromY == toY) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        ItemHolderInfo info = new ItemHolderInfo();
        info.newHolder = holder;
        info.fromX = fromX;
        info.fromY = fromY;
        info.toX = toX;
        info.toY = toY;
        pendingMoves.add(info);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        endAnimation(oldHolder);
        if (newHolder != null) {
            endAnimation(newHolder);
            newHolder.itemView.setTranslationX(fromX - toX);
            newHolder.itemView.setTranslationY(fromY - toY);
            newHolder.itemView.setAlpha(0);
        }
        ItemHolderInfo info = new ItemHolderInfo();
        info.oldHolder = oldHolder;
        info.newHolder = newHolder;
        info.fromX = fromX;
        info.fromY = fromY;
        info.toX = toX;
        info.toY = toY;
        pendingChanges.add(info);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        boolean removals = !pendingRemovals.isEmpty();
        long removeDelay = removals ? getRemoveDuration() : 0;
        for (final RecyclerView.ViewHolder holder : pendingRemovals) {
            start(holder, animateRemoveImpl(holder), 0, new Runnable() {
                @Override
                public void run() {
                    resetAfterRemove(holder);
                    dispatchRemoveFinished(holder);
                }
            });
        }
        pendingRemovals.clear();
        long moveDelay = removals ? getMoveDelay(getChangeDuration(), getMoveDuration(), getRemoveDuration()) : 0;
        for (final ItemHolderInfo info : pendingMoves) {
            ViewPropertyAnimatorCompat move = ViewCompat.animate(info.newHolder.itemView).translationX(0).translationY(0)
                    .setDuration(getMoveDuration()).setInterpolator(getInterpolator());
            start(info.newHolder, move, moveDelay, new Runnable() {
                @Override
                public void run() {
                    info.newHolder.itemView.setTranslationX(0);
                    info.newHolder.itemView.setTranslationY(0);
                    dispatchMoveFinished(info.newHolder);
                }
            });
        }
        boolean moves = !pendingMoves.isEmpty();
        pendingMoves.clear();
        long changeDelay = removals ? getChangeDelay(getChangeDuration(), getMoveDuration(), getRemoveDuration()) : 0;
        for (final ItemHolderInfo info : pendingChanges) {
            start(info.oldHolder, animateChangeOld(info.oldHolder, info), changeDelay, new Runnable() {
                @Override
                public void run() {
                    resetAfterChange(info.oldHolder);
                    dispatchChangeFinished(info.oldHolder, true);
                }
            });
            if (info.newHolder != null) {
                start(info.newHolder, animateChangeNew(info.newHolder), changeDelay, new Runnable() {
                    @Override
                    public void run() {
                        resetAfterChange(info.newHolder);
                        dispatchChangeFinished(info.newHolder, false);
                    }
                });
            }
        }
        boolean changes = !pendingChanges.isEmpty();
        pendingChanges.clear();
        long addDelay = removeDelay + Math.max(moves ? getMoveDuration() : 0, changes ? getChangeDuration() : 0);
        for (final RecyclerView.ViewHolder holder : pendingAdditions) {
            start(holder, animateAddImpl(holder), addDelay, new Runnable() {
                @Override
                public void run() {
                    resetAfterAdd(holder);
                    dispatchAddFinished(holder);
                }
            });
        }
        pendingAdditions.clear();
    }

    private void start(final RecyclerView.ViewHolder holder, final ViewPropertyAnimatorCompat animator, long delay,
                       final Runnable onEnd) {
        running.add(holder);
        animator.setStartDelay(delay).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                animator.setListener(null);
                onEnd.run();
                running.remove(holder);
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingRemovals.remove(holder)) {
            resetAfterRemove(holder);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            resetAfterAdd(holder);
            dispatchAddFinished(holder);
        }
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).newHolder == holder) {
                pendingMoves.remove(i);
                holder.itemView.setTranslationX(0);
                holder.itemView.setTranslationY(0);
                dispatchMoveFinished(holder);
            }
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ItemHolderInfo info = pendingChanges.get(i);
            if (info.oldHolder == holder || info.newHolder == holder) {
                pendingChanges.remove(i);
                resetAfterChange(info.oldHolder);
                dispatchChangeFinished(info.oldHolder, true);
                if (info.newHolder != null) {
                    info.newHolder.itemView.setTranslationX(0);
                    info.newHolder.itemView.setTranslationY(0);
                    resetAfterChange(info.newHolder);
                    dispatchChangeFinished(info.newHolder, false);
                }
            }
        }
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (ItemHolderInfo info : pendingMoves) {
            info.newHolder.itemView.setTranslationX(0);
            info.newHolder.itemView.setTranslationY(0);
            dispatchMoveFinished(info.newHolder);
        }
        pendingMoves.clear();
        for (ItemHolderInfo info : pendingChanges) {
            resetAfterChange(info.oldHolder);
            dispatchChangeFinished(info.oldHolder, true);
            if (info.newHolder != null) {
                resetAfterChange(info.newHolder);
                dispatchChangeFinished(info.newHolder, false);
            }
        }
        pendingChanges.clear();
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !running.isEmpty() || !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty()
                || !pendingMoves.isEmpty() || !pendingChanges.isEmpty();
    }
}
