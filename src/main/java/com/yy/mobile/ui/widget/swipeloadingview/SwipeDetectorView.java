package com.yy.mobile.ui.widget.swipeloadingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The touch layer of a room. A vertical drag moves the room view up (direction 1, the next room) or down (3, the
 * previous room) over the loading view; let go past a quarter of the height it goes on to the other room, else it
 * comes back. A horizontal drag past the landscape threshold slides the room view out to the right (direction 2,
 * clearing the screen) or, to the left (0), back in from the right; on a shown room a left drag only tells the
 * listener (which opens the room's slide menu). Each step is told to the SwipeLoadingListener; a tap that starts no
 * drag is the view's own click.
 */
public class SwipeDetectorView extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_DOWN = 3;

    /** Drives the layer as a finger would. */
    public class TouchEventProxy {
        public void setSwipeDirection(int direction) {
            swipeDirection = direction;
        }

        /** Moves the room view by distance pixels in the given direction. */
        public void scrollTo(int distance, int direction) {
            swipeDirection = direction;
            moveVertical(direction == DIRECTION_UP ? -distance : distance);
        }
    }

    private static final long ANIMATION_DURATION = 300;

    private final int touchSlop;
    private final TouchEventProxy touchEventProxy = new TouchEventProxy();
    private SwipeLoadingListener listener;
    private GestureDetector gestureDetector;
    private View translateView;
    private View loadingView;
    private Animator.AnimatorListener translateXLeftListener;
    private Animator.AnimatorListener translateXRightListener;
    private boolean enabled = true;
    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;
    private boolean swipeToRightDisabled;
    private boolean swipeUpOrDownDisabled;
    private int workingMode = 2;
    private int currentPosition = -1;
    private int topLimit;
    private int bottomLimit = Integer.MAX_VALUE;
    private int minLandscapeThreshold;
    private int maxLandscapeThreshold = Integer.MAX_VALUE;
    private float downX;
    private float downY;
    private int swipeDirection = -1;
    private boolean dragging;
    private ObjectAnimator horizontalAnimator;
    private ObjectAnimator verticalAnimator;

    public SwipeDetectorView(Context context) {
        this(context, null);
    }

    public SwipeDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(SwipeLoadingListener listener) {
        this.listener = listener;
    }

    public SwipeLoadingListener getOnSwipeListener() {
        return listener;
    }

    public TouchEventProxy getTouchEventProxy() {
        return touchEventProxy;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setmTranslateView(View view) {
        this.translateView = view;
    }

    public void setLoadingView(View view) {
        this.loadingView = view;
    }

    public void setTranslateXLeftAnimatorListener(Animator.AnimatorListener listener) {
        this.translateXLeftListener = listener;
    }

    public void setTranslateXRightAnimatorListener(Animator.AnimatorListener listener) {
        this.translateXRightListener = listener;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHorizontalTouchEnable(boolean enabled) {
        this.horizontalEnabled = enabled;
    }

    public void setVerticalTouchEnable(boolean enabled) {
        this.verticalEnabled = enabled;
    }

    public void setDisableSwipeToRight(boolean disabled) {
        this.swipeToRightDisabled = disabled;
    }

    public void setDisableSwipeToUpOrDown(boolean disabled) {
        this.swipeUpOrDownDisabled = disabled;
    }

    /** 2 takes horizontal and vertical swipes; any other mode vertical ones only. */
    public void setWorkingMode(int mode) {
        this.workingMode = mode;
    }

    /** 0 with the room shown, 2 with it cleared away, -1 while neither is known. */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /** Vertical swipes start only below this y. */
    public void setTopLimitSwipeHeight(int height) {
        this.topLimit = height;
    }

    /** Vertical swipes start only above this y. */
    public void setBottomLimitSwipeHeight(int height) {
        this.bottomLimit = height;
    }

    /** The horizontal distance that clears or brings back the room. */
    public void setMinimumLandScapeThreshold(int threshold) {
        this.minLandscapeThreshold = threshold;
    }

    /** The farthest the room view follows a horizontal drag. */
    public void setMaximumLandScapeThreshold(int threshold) {
        this.maxLandscapeThreshold = threshold;
    }

    /**
     * Puts a cleared room view back out at this layer's width after a size change; called from a layout pass, so it
     * asks for no new one.
     */
    public void refreshLayout() {
        if (translateView != null && currentPosition == DIRECTION_RIGHT) {
            translateView.setTranslationX(getWidth());
        }
    }

    public void release() {
        listener = null;
        gestureDetector = null;
        if (translateView != null) {
            translateView.animate().cancel();
        }
        cancelAnimator(horizontalAnimator);
        cancelAnimator(verticalAnimator);
        translateView = null;
        loadingView = null;
    }

    private static void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swipeDirection = -1;
            dragging = false;
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && enabled && !dragging) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && canSwipeVertically()) {
                startDrag(dy < 0 ? DIRECTION_UP : DIRECTION_DOWN);
            } else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canSwipeHorizontally(dx)) {
                startDrag(dx > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT);
            }
        }
        return dragging;
    }

    private boolean canSwipeVertically() {
        return verticalEnabled && !swipeUpOrDownDisabled && downY >= topLimit && downY <= bottomLimit;
    }

    private boolean canSwipeHorizontally(float dx) {
        if (workingMode != 2 || !horizontalEnabled) {
            return false;
        }
        return dx < 0 || currentPosition != DIRECTION_RIGHT && !swipeToRightDisabled;
    }

    private void startDrag(int direction) {
        dragging = true;
        swipeDirection = direction;
        if (listener != null) {
            listener.onDraggingChanged(true);
            if (direction == DIRECTION_UP || direction == DIRECTION_DOWN) {
                if (loadingView != null) {
                    loadingView.setVisibility(VISIBLE);
                }
                listener.onVerticalSwipeStart(direction);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (!dragging) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else {
                onInterceptTouchEvent(event);
            }
            // A drag that starts here ends the tap the view's own handling began.
            MotionEvent own = MotionEvent.obtain(event);
            if (dragging) {
                own.setAction(MotionEvent.ACTION_CANCEL);
            }
            super.onTouchEvent(own);
            own.recycle();
            return true;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (swipeDirection == DIRECTION_UP || swipeDirection == DIRECTION_DOWN) {
                    moveVertical(dy);
                } else if (translateView != null) {
                    float base = currentPosition == DIRECTION_RIGHT ? getWidth() : 0;
                    translateView.setTranslationX(Math.max(0, Math.min(base + dx, maxLandscapeThreshold)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (listener != null) {
                    listener.onDraggingChanged(false);
                }
                if (swipeDirection == DIRECTION_UP || swipeDirection == DIRECTION_DOWN) {
                    finishVertical(Math.abs(dy) > getHeight() / 4f);
                } else {
                    finishHorizontal(Math.abs(dx) >= minLandscapeThreshold);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveVertical(float dy) {
        if (translateView != null) {
            translateView.setTranslationY(dy);
        }
        if (listener != null && getHeight() > 0) {
            float fraction = Math.min(Math.abs(dy) / getHeight(), 1f);
            listener.onSwipeDistance(fraction);
            listener.onSwipeProgress(fraction, swipeDirection);
        }
    }

    private void finishVertical(boolean toNextRoom) {
        final int direction = swipeDirection;
        if (toNextRoom) {
            if (listener != null) {
                listener.onPostSwipe(direction);
            }
            animateSwipeToRoom(true, direction, new SwipeAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onSwipeFinish(direction);
                    }
                }
            });
        } else {
            animateSwipeBack(true, direction, new SwipeAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onSwipeBack(direction);
                    }
                }
            });
        }
    }

    private void finishHorizontal(boolean passed) {
        if (translateView == null) {
            return;
        }
        final int direction = swipeDirection;
        boolean clear = passed ? direction == DIRECTION_RIGHT : currentPosition == DIRECTION_RIGHT;
        ObjectAnimator animator = horizontalAnimator = ObjectAnimator.ofFloat(translateView, View.TRANSLATION_X, clear ? getWidth() : 0);
        animator.setDuration(ANIMATION_DURATION);
        Animator.AnimatorListener outside = clear ? translateXRightListener : translateXLeftListener;
        if (outside != null) {
            animator.addListener(outside);
        }
        if (passed) {
            currentPosition = direction;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onHorizontalSwipe(direction);
                    }
                }
            });
        }
        animator.start();
    }

    /** Moves the room view out in the direction, then tells the listener. */
    public void animateSwipeToRoom(boolean animate, int direction, final SwipeAnimationListener animationListener) {
        float target = direction == DIRECTION_UP ? -getHeight() : getHeight();
        animateVertical(animate, target, animationListener);
    }

    /** Puts the room view back and hides the loading view. */
    public void animateSwipeBack(boolean animate, int direction, final SwipeAnimationListener animationListener) {
        animateVertical(animate, 0, new SwipeAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (loadingView != null) {
                    loadingView.setVisibility(GONE);
                }
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }
        });
    }

    private void animateVertical(boolean animate, float target, final SwipeAnimationListener animationListener) {
        if (translateView == null) {
            if (animationListener != null) {
                animationListener.onAnimationEnd(null);
            }
            return;
        }
        ObjectAnimator animator = verticalAnimator = ObjectAnimator.ofFloat(translateView, View.TRANSLATION_Y, target);
        animator.setDuration(animate ? ANIMATION_DURATION : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }
        });
        animator.start();
    }

    // The same switch under the other name the callers use.
    public void setEnableSwipe(boolean enabled) { setEnable(enabled); }
}
