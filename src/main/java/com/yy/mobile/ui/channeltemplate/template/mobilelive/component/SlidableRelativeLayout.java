/*
 * Detects horizontal swipes without consuming them. dispatchTouchEvent stores the x of ACTION_DOWN
 * in touchDownX. On ACTION_UP it compares the release x against that value and calls onSlideRight
 * or onSlideLeft when the travel is larger than 70 sp converted to pixels. Every event still goes
 * on to super.dispatchTouchEvent, so children receive their touches as usual.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;

/**
 * 监听左右滑动事件
 */
public class SlidableRelativeLayout extends RelativeLayout{
    private OnSlideListener slideListener = null;
    /**
     * -1 means no press is recorded: an ACTION_UP arriving without a preceding DOWN is ignored.
     * The field is reset after each handled UP.
     */
    private float touchDownX = -1;


    public interface OnSlideListener {
        void onSlideLeft();

        void onSlideRight();
    }

    public SlidableRelativeLayout(Context context) {
        super(context);
    }

    public SlidableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlidableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnSlideListener(OnSlideListener listener){
        this.slideListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Worked example: a press at x 100 released at x 400 travels 300 pixels and counts
                // as a right slide whenever 70 sp converts to fewer pixels than that. With no
                // listener set, the slide is still measured but nothing is called.
                if(touchDownX != -1) {
                    Logger2.info(this, "zhangsan distance:" + (ev.getX() - touchDownX) + " values" + DensityUtils.spToPx(getContext(), 20));
                    if (ev.getX() - touchDownX > DensityUtils.spToPx(getContext(), 70)) {
                        if (slideListener != null)
                            slideListener.onSlideRight();
                    } else if (touchDownX - ev.getX() > DensityUtils.spToPx(getContext(), 70)) {
                        if (slideListener != null)
                            slideListener.onSlideLeft();
                    }
                    touchDownX = -1;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
