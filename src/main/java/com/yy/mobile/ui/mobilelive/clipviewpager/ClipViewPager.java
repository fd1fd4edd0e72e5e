/*
 * A ViewPager that, when a touch is lifted over a page other than the current one, makes that page
 * current and sets a flag that getPendingSwitch reports. The flag is cleared at the start of every
 * dispatched event, so it stays true from the switching ACTION_UP only until the next touch event
 * arrives.
 */
package com.yy.mobile.ui.mobilelive.clipviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClipViewPager extends ViewPager {
    private boolean pendingSwitch = false;

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);


    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Reset before each event so a switch is flagged only for the gesture whose ACTION_UP
        // caused it.
        pendingSwitch = false;
        if (action == MotionEvent.ACTION_UP) {
            View touchedChild = findTouchedChild(ev);
            if (touchedChild != null) {
                // The child's index among the pager's views is used directly as the adapter item
                // index.
                int pos = indexOfChild(touchedChild);
                int current = getCurrentItem();
                if (current != pos) {
                    pendingSwitch = true;
                    setCurrentItem(indexOfChild(touchedChild));
                }

            }
        }

        // The event is always passed on, so the pager's own drag and fling handling still sees the
        // ACTION_UP after any switch.
        return super.dispatchTouchEvent(ev);
    }



    private View findTouchedChild(MotionEvent ev) {
        View touchedChild = null;

        int childCount = getChildCount();
        int [] location = new int[2];
        for (int i=0;i<childCount;i++){
            View child = getChildAt(i);

            child.getLocationOnScreen(location);

            int xMin = location[0];
            // Horizontal bounds are screen coordinates compared with the raw x, while the vertical
            // bounds are the pager's own top and bottom compared with the event's y. For example,
            // a child at screen x 100 and 200 wide matches raw x strictly between 100 and 300.
            int yMin = getTop();
            int xMax = xMin+child.getWidth();
            int yMax = getBottom();

            float tx = ev.getRawX();
            float ty = ev.getY();

            // Bounds are exclusive, so a touch exactly on an edge matches no child and returns
            // null.
            if(tx > xMin && tx < xMax  && ty > yMin && ty < yMax ){
                touchedChild = child;

                break;
            }

        }

        return touchedChild;
    }

    public Boolean getPendingSwitch(){
        return pendingSwitch;
    }
}
