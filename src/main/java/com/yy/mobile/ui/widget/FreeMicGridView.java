/*
 * GridView that lays out all its rows at full height instead of scrolling, for use inside a
 * scrolling parent. It also keeps taps and drags from reaching the grid's own touch handling.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class FreeMicGridView extends GridView {

    private static final String logTag = "FreeMicGridView";

    public FreeMicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FreeMicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeMicGridView(Context context) {
        super(context);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the largest size a MeasureSpec can carry. The top two bits hold the mode,
        // hence the shift by two. With AT_MOST, the grid reports the height of all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = false;
        switch (ev.getAction()){
            // Returning false for DOWN means the gesture's later events are not delivered to this
            // view's touch handling, so the grid neither scrolls nor performs item clicks from
            // touch.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                consume = true;
                break;
            default:
                // Other actions, such as cancel, still go to the GridView's normal handling.
                consume = super.onTouchEvent(ev);
                break;
        }
        return consume;
    }
}
