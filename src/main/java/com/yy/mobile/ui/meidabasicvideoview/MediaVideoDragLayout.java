/*
 * Relative layout that lets an outside controller take over touch handling to drag one child. The
 * controller calls setDraggingView and then setDragging(true). From then on, onInterceptTouchEvent
 * claims the events for this layout and onTouchEvent reports moves and the release to the
 * OnDragListener as pixel offsets. A down, up or cancel reaching onTouchEvent clears the flag, so
 * it must be set again for each gesture.
 */
package com.yy.mobile.ui.meidabasicvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import com.yy.mobile.util.log.Logger2;

/**
 * 视频拖拽布局,统一处理拖动按钮的滑动事件
 */
public class MediaVideoDragLayout extends RelativeLayout {

    private VelocityTracker velocityTracker;
    private View draggingView;
    private int pointerId;
    private int downX;
    private int downY;
    private OnDragListener dragListener;
    /**
     * Minimum movement in pixels on either axis before a move or an end is reported.
     */
    private static final float DRAG_THRESHOLD = 10;
    private boolean dragging = false;

    public MediaVideoDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MediaVideoDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaVideoDragLayout(Context context) {
        super(context);
        init(context);
    }

    @SuppressWarnings("unused")
    private void init(Context context){
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // While dragging, every event is intercepted so children stop receiving it. Otherwise the
        // default decision is used, and an IllegalArgumentException from it is logged and counts
        // as not intercepting.
        boolean flag = false;
        if(dragging){
            flag = true;
        }else{
            try {
                flag = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                Logger2.error(this, "onInterceptTouchEvent error! " + e);
            }
        }
        return  flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            downX = (int) event.getX();
            downY = (int) event.getY();
            if (dragging) {
                dragging = false;
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            // The offset is measured from the last reference point, which is the down position or
            // the last reported move. onDragEnd fires whenever that offset reaches the threshold,
            // even if dragging was already false.
            int offX = (int) event.getX() - downX;
            int offY = (int) event.getY() - downY;
            int absX = Math.abs(offX);
            int absY = Math.abs(offY);
            if (dragging) {
                dragging = false;
            }
            if (dragListener != null && (absX >= DRAG_THRESHOLD || absY >= DRAG_THRESHOLD)) {
                dragListener.onDragEnd(draggingView, event, offX, offY);
            }
            break;
        }

        case MotionEvent.ACTION_MOVE:
            if (!dragging || draggingView == null) {
                break;
            }
            int offX = (int) event.getX() - downX;
            int offY = (int) event.getY() - downY;
            int absX = Math.abs(offX);
            int absY = Math.abs(offY);
            // Example: down at (100,100), then a move to (105,103) is under 10 on both axes and is
            // not reported. A move to (112,100) reports (12,0) and moves the reference to
            // (112,100), so each onDragMove gets the step since the last report, not a total.
            if (dragListener != null && (absX >= DRAG_THRESHOLD || absY >= DRAG_THRESHOLD)) {
                dragListener.onDragMove(draggingView, event, offX, offY);
                downX = (int) event.getX();
                downY = (int) event.getY();
            }

            // Drag moves are consumed here and never reach the base class.
            return true;
        case MotionEvent.ACTION_CANCEL: {
            if(dragging){
                dragging = false;
            }
            break;
        }
        }
        boolean flag = false;
        try {
            flag = super.onTouchEvent(event);
        } catch (Throwable e) {
            Logger2.error(this, "onTouchEvent error! " + e);
        }
        return flag;

    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setDraggingView(View draggingView) {
        this.draggingView = draggingView;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface OnDragListener {
        void onDragMove(View dragView, MotionEvent event, int x1, int x2);

        void onDragEnd(View dragView, MotionEvent event, int x1, int x2);
    }
}
