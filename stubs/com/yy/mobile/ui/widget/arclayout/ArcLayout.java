// Stand-in for the host app's arc menu layout: fans its children out on an arc and folds them back, animated.
package com.yy.mobile.ui.widget.arclayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {

    public interface OnLastHideListener {
        void onLastHide();
    }

    private static final long DURATION_MS = 200;
    private static final long STAGGER_MS = 30;

    private float fromDegrees = 0;
    private float toDegrees = 90;
    private int childPadding;
    private int childSize;
    private int radius;
    private boolean expanded;
    private OnLastHideListener onLastHideListener;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngleRange(int fromDegrees, int toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        requestLayout();
    }

    public void setChildPadding(int childPadding) {
        this.childPadding = childPadding;
        requestLayout();
    }

    public void setOnLastHideListener(OnLastHideListener listener) {
        onLastHideListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Expands a collapsed menu or collapses an expanded one, animated or at once. */
    public void switchMenu(boolean animate) {
        expanded = !expanded;
        int count = getChildCount();
        if (count == 0) {
            if (!expanded) {
                notifyLastHide();
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            if (!animate) {
                applyState(child);
                continue;
            }
            if (expanded) {
                child.setVisibility(VISIBLE);
            }
            boolean last = i == count - 1;
            child.animate()
                    .translationX(expanded ? 0 : toCentreX(child))
                    .translationY(expanded ? 0 : toCentreY(child))
                    .scaleX(expanded ? 1 : 0).scaleY(expanded ? 1 : 0)
                    .alpha(expanded ? 1 : 0)
                    .setDuration(DURATION_MS)
                    .setStartDelay((expanded ? i : count - 1 - i) * STAGGER_MS)
                    .setListener(collapseEnd(child, last && !expanded));
        }
        if (!animate && !expanded) {
            notifyLastHide();
        }
    }

    /** Stops the running animation, leaving every child in the menu's current state. */
    public void stopAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().setListener(null);
            child.animate().cancel();
            applyState(child);
        }
    }

    private AnimatorListenerAdapter collapseEnd(final View child, final boolean last) {
        if (expanded) {
            return null;
        }
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                child.animate().setListener(null);
                child.setVisibility(INVISIBLE);
                if (last) {
                    notifyLastHide();
                }
            }
        };
    }

    private void notifyLastHide() {
        if (onLastHideListener != null) {
            onLastHideListener.onLastHide();
        }
    }

    private void applyState(View child) {
        child.setTranslationX(expanded ? 0 : toCentreX(child));
        child.setTranslationY(expanded ? 0 : toCentreY(child));
        child.setScaleX(expanded ? 1 : 0);
        child.setScaleY(expanded ? 1 : 0);
        child.setAlpha(expanded ? 1 : 0);
        child.setVisibility(expanded ? VISIBLE : INVISIBLE);
    }

    private float toCentreX(View child) {
        return getWidth() / 2f - (child.getLeft() + child.getRight()) / 2f;
    }

    private float toCentreY(View child) {
        return getHeight() / 2f - (child.getTop() + child.getBottom()) / 2f;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!expanded) {
            child.setVisibility(INVISIBLE);
            child.setScaleX(0);
            child.setScaleY(0);
            child.setAlpha(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        childSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        radius = computeRadius();
        int size = 2 * radius + childSize + childPadding;
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** The smallest radius at which neighbouring children, each childSize plus childPadding wide, do not overlap. */
    private int computeRadius() {
        int count = getChildCount();
        int perSize = childSize + childPadding;
        if (count < 2) {
            return perSize;
        }
        double perHalfDegrees = Math.abs(toDegrees - fromDegrees) / (count - 1) / 2;
        if (perHalfDegrees <= 0) {
            return perSize;
        }
        return Math.max(perSize, (int) (perSize / 2 / Math.sin(Math.toRadians(perHalfDegrees))));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float centreX = (r - l) / 2f;
        float centreY = (b - t) / 2f;
        float perDegrees = count < 2 ? 0 : (toDegrees - fromDegrees) / (count - 1);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(fromDegrees + perDegrees * i);
            int x = (int) (centreX + radius * Math.cos(angle));
            int y = (int) (centreY + radius * Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
            if (!expanded && child.getVisibility() != VISIBLE) {
                child.setTranslationX(toCentreX(child));
                child.setTranslationY(toCentreY(child));
            }
        }
    }
}
