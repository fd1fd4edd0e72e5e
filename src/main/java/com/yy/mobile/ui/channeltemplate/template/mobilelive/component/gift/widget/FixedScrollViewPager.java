/*
 * Pages a ViewPager with a fixed animation time and detects flings by itself. The constructors use
 * reflection to swap the pager's private scroller for a FixedScroller, which replaces any
 * requested duration with scrollDuration. Intercepting never claims the gesture: events seen there
 * only feed a gesture detector, whose fling handler moves one page in the fling's direction. Touch
 * errors in the base pager are logged and reported as not handled.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.yy.mobile.util.log.MLog;

import java.lang.reflect.Field;

public class FixedScrollViewPager extends ViewPager {

  /**
   * This is built in a field initializer, which runs after the ViewPager constructor, so
   * getContext() is already set. Flings check only horizontal travel and ignore velocity. A down
   * at x=300 and an up at x=200 give 100, which is more than 5, so the pager moves one page right.
   * Travel within 5 px either way does nothing.
   */
  private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      final int minDistance = 5;
      float distanceX = e1.getX() - e2.getX();
      if (distanceX > minDistance) {// fling from right to left
        arrowScroll(ViewPager.FOCUS_RIGHT);
      } else if (distanceX < -minDistance) {// fling from left to right
        arrowScroll(ViewPager.FOCUS_LEFT);
      }
      // Returning false leaves the event to other handling.
      return false;
    }
  });
  /**
   * The duration of the scroll in milliseconds.
   */
  private int scrollDuration = 500;
  FixedScroller scroller;

  public FixedScrollViewPager(Context context) {
    super(context);
    scroller = new FixedScroller(context);
    fixScrollSpeed();
  }

  public FixedScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new FixedScroller(context);
    fixScrollSpeed();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      return super.onTouchEvent(ev);
    }catch (Throwable e) {
      MLog.error(this, "tomgreen, onTouchEvent fix touch viewpager error happens, ev = " + ev);
    }
    return false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!MLog.isLogLevelAboveDebug()) {
      MLog.debug(this, "onInterceptTouchEvent ev = " + ev);
    }
    try {
      gestureDetector.onTouchEvent(ev);
    }catch (IllegalArgumentException e) {
      MLog.error(this, "onInterceptTouchEvent error! " + e);
    }

    // Always false, so the pager never takes a gesture away from its children here.
    return false;
  }

  /**
   * Negative values are ignored. A new value applies from the next scroll, because FixedScroller
   * reads the field each time a scroll starts.
   */
  public void setScrollDuration(int scrollDuration) {
    if (scrollDuration >= 0) {
      this.scrollDuration = scrollDuration;
    }
  }

  /**
   * This must run after scroller is created. If the field lookup or the set fails, the pager keeps
   * its own scroller and scrollDuration has no effect.
   */
  private void fixScrollSpeed() {
    try {
      Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
      scrollerField.setAccessible(true);
      scrollerField.set(this, scroller);
    }catch (Throwable e) {
      MLog.error(this, "fixScrollSpeed error! " + e);
    }
  }

  private class FixedScroller extends Scroller {


    public FixedScroller(Context context) {
      super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
      super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
  }
}
