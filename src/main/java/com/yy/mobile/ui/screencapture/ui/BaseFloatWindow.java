/*
 * Base for a floating window whose content view, built once by the subclass's createView, is added
 * to the window manager on show and removed on hide. Layout parameters are made lazily with
 * defaults. Each setter edits them and pushes them to the window manager only while the view is
 * attached, so settings made before show apply when it is added. reveal and conceal change
 * visibility without detaching, and enableDrag lets a child view move the window by touch.
 */
package com.yy.mobile.ui.screencapture.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.screencapture.CaptureConfig;
import com.yy.mobile.util.UiHandler;
import com.garvato.core.CoreFactory;
import com.garvato.core.statistic.IHiidoStatisticCore;

public abstract class BaseFloatWindow {
    protected final Context context;
    protected View contentView;
    protected final WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    private UiHandler gestureHelper = new UiHandler();
    private Point size = new Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    public BaseFloatWindow(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must NOT be NULL!");
        }
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public Context getContext() {
        return context;
    }

    public abstract View createView(Context context);

    /**
     * The view and parameters are kept after hide, so a later show re-adds the same view with the
     * last position and size.
     */
    public void show() {
        // ignore, if already attached
        if (isAttached()) {
            return;
        }
        if (contentView == null) {
            contentView = createView(context);
        }
        if (layoutParams == null) {
            layoutParams = createDefaultParams();
        }
        windowManager.addView(contentView, layoutParams);

    }

    public void hide() {
        if (isAttached() && contentView != null) {
            windowManager.removeView(contentView);
        }
    }

    public boolean isAttached() {
        return contentView != null && contentView.getParent() != null;
    }

    private void setViewVisible(boolean flag) {
        if (contentView != null) {
            if (flag) {
                contentView.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the view takes no space in the still-attached
                // window.
                contentView.setVisibility(View.GONE);
            }
        }
    }

    public void reveal() {
        if (!isAttached()) {
            show();
        } else if (!isViewShown()) {
            setViewVisible(true);
        }
    }

    public void conceal() {
        if (isAttached() && isViewShown()) {
            setViewVisible(false);
        }
    }

    public boolean isViewShown() {
        // isShown also checks the visibility of ancestors, so this is false when the view is GONE
        // or detached.
        return (!isAttached()) ? false : contentView.isShown();
    }

    protected void enableDrag(View dragView) {
        if (dragView != null) {
            dragView.setOnTouchListener(new DragTouchListener());
        }
    }

    public void updatePosition(float rawX, float rawY, PointF downPoint) {
        // Keeps the finger's offset inside the view: rawX 500 with downPoint.x 40 gives x 460.
        // Vertical gravity is forced to TOP so y counts from the top edge, matching the adjusted
        // rawY. This needs layoutParams, which exist once show has run.
        layoutParams.x = (int) (rawX - downPoint.x);
        layoutParams.y = (int) (rawY - downPoint.y);
        layoutParams.gravity = (layoutParams.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.TOP;

        updateLayout();
    }

    public void setPosition(int x, int y) {
        if (layoutParams == null) {
            layoutParams = createDefaultParams();
        }
        layoutParams.x = x;
        layoutParams.y = y;

        updateLayout();
    }

    public void setSize(int w, int h) {
        if (layoutParams == null) {
            layoutParams = createDefaultParams();
        }
        size.set(w, h);
        layoutParams.width = w;
        layoutParams.height = h;
        updateLayout();
    }

    public void setFocusable(boolean focusable) {
        if (layoutParams == null) {
            layoutParams = createDefaultParams();
        }
        // Turning focus on clears FLAG_NOT_FOCUSABLE so the window can take key input; turning it
        // off sets the flag again.
        if (!focusable) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        updateLayout();
    }

    public void setGravity(int gravity) {
        if (layoutParams == null) {
            layoutParams = createDefaultParams();
        }
        layoutParams.gravity = gravity;
        updateLayout();
    }

    protected void updateLayout() {
        if (isAttached()) {
            windowManager.updateViewLayout(contentView, layoutParams);
        }
    }

    public LayoutParams createDefaultParams() {
        LayoutParams params = new LayoutParams();
        params.type = LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.y = 0;
        params.x = 0;
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Tells a tap from a drag. The state is reset on each DOWN, and an UP with no drag becomes a
     * click.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private PointF downPoint = new PointF();
        private PointF lastPoint = new PointF();
        private boolean isDragging = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final boolean isHandle = true;
            final boolean passEvent = false;
            int action = event.getAction();

            final float rawX = event.getRawX();
            // Raw Y is reduced by the status bar height before it is compared or used as window y.
            final float rawY = event.getRawY() - CaptureConfig.statusBarHeight;
            switch (action) {
            case MotionEvent.ACTION_DOWN: {

                // getX and getY are relative to the touched view, so downPoint holds the finger's
                // offset within it, which updatePosition keeps while dragging.
                downPoint.set(event.getX(), event.getY());
                lastPoint.set(rawX, rawY);
                isDragging = false;

                // Returning true on DOWN is what makes later MOVE and UP events reach this
                // listener.
                return isHandle;
            }
            case MotionEvent.ACTION_MOVE: {

                // lastPoint is set only on DOWN, so the threshold is measured from the touch-down
                // point. Reaching CaptureConfig.dragThreshold on either axis starts the drag.
                if (!isDragging) {
                    if (Math.abs(lastPoint.x - rawX) >= CaptureConfig.dragThreshold
                            || Math.abs(lastPoint.y - rawY) >= CaptureConfig.dragThreshold) {
                        isDragging = true;
                    }
                }
                if (isDragging) {
                    updatePosition(rawX, rawY, downPoint);
                    return passEvent;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {

                if (isDragging) {
                    // A finished drag on any view other than R.id.layout_drag sends a statistics
                    // event for the current user.
                    if (v.getId() != R.id.layout_drag) {
                        (CoreFactory.
                                getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51312",
                                "0001");
                    }
                }
                if (!isDragging) {
                    // DOWN was consumed here, so the view's own click handling never ran; a tap is
                    // passed on as performClick instead.
                    v.performClick();
                    return passEvent;
                }
                break;
            }
            }
            return passEvent;
        }
    }
}
