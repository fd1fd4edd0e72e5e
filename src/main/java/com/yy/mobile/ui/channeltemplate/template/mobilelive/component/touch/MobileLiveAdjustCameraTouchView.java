/*
 * A RelativeLayout that shows each touch event to TouchEventHandler before normal child dispatch.
 * Because consumeTouch is never changed from true, it claims any touch that reaches its own
 * onTouchEvent. The four constructors match the View constructors, and each stores the context.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MobileLiveAdjustCameraTouchView extends RelativeLayout {

    public static final String TAG = "TouchEventHandler";

    private boolean consumeTouch = true;
    private Context context;
    public MobileLiveAdjustCameraTouchView(Context context) {
        super(context);
        setContext(context);
    }

    public MobileLiveAdjustCameraTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public MobileLiveAdjustCameraTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MobileLiveAdjustCameraTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // TouchEventHandler sees every event before any child does, including events that a child
        // later consumes. Its result does not affect what this view returns.
        TouchEventHandler.dispatchTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN makes this view receive the rest of the gesture whenever
        // no child takes it.
        return this.consumeTouch;
    }
}
