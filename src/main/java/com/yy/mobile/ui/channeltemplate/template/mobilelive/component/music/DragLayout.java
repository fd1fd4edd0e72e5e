/*
 * Lets the user drag a layout within a rectangle, without moving the view itself. Each move is
 * turned into clamped new bounds that are handed to a DragChangedListener, which is expected to
 * place the view. setDragRange must be called before the first layout, and each layout pass then
 * pins the range's bottom to the parent's height.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DragLayout extends LinearLayout {

    private int lastTouchX;
    private int lastTouchY;

    /**
     * Bounds the dragged view must stay inside, in the parent's coordinates; its bottom is
     * overwritten with the parent height on every layout.
     */
    private Rect dragRange;
    private DragChangedListener dragChangedListener;

    public DragLayout(Context context) {
        super(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragChangedListener(DragChangedListener dragChangedListener) {
        this.dragChangedListener = dragChangedListener;
    }

    public void setDragRange(Rect dragRange) {
        this.dragRange = dragRange;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(getParent() != null) {
            // Keeps the lower limit in step with the parent's current height.
            dragRange.bottom = ((ViewGroup) getParent()).getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the deltas are not affected by the view
                // having moved under the finger.
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastTouchX;
                int dy = (int) event.getRawY() - lastTouchY;
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;

                // The clamps run left, top, right, bottom, so for a view wider or taller than the
                // range, the right and bottom limits win. Example: range right 1000, view width
                // 200 dragged to left 900 gives right 1100, clamped to right 1000 and left 800.
                if(left < dragRange.left) {
                    left = dragRange.left;
                    right = left + getWidth();
                }

                if(top < dragRange.top) {
                    top = dragRange.top;
                    bottom = top + getHeight();
                }

                if(right > dragRange.right) {
                    right = dragRange.right;
                    left = right - getWidth();
                }

                if(bottom > dragRange.bottom) {
                    bottom = dragRange.bottom;
                    top = bottom - getHeight();
                }

                if(dragChangedListener != null) {
                    dragChangedListener.onDragChanged(left, top, right, bottom);
                }

                // The reference point is reset after each move, so every move applies only the
                // delta since the last event.
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();

                postInvalidate();
                break;
        }

        // Returning true claims the gesture, so the later MOVE events are delivered here.
        return true;
    }

    public interface DragChangedListener {

        void onDragChanged(int left, int top, int right, int bottom);
    }
}
