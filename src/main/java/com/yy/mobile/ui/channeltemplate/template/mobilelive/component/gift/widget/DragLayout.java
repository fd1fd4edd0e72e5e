/*
 * Lets a caller take over touch handling for a drag. Once setDragging(true) is called, every later
 * event is intercepted from the children and sent to onTouchEvent, where moves go to the
 * DragListener along with the view set by setDraggingView. An up, down or cancel event clears the
 * flag, so it must be set again for each drag. Errors thrown by the base RelativeLayout handling
 * are logged and treated as not handled.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.yy.mobile.util.log.MLog;

public class DragLayout extends RelativeLayout {

  private DragListener dragListener;
  private View draggingView;
  private boolean dragging = false;

  public DragLayout(Context context) {
    super(context);
  }

  public DragLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DragLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // While dragging, returning true keeps the children from seeing the rest of the gesture.
    if (dragging) {
      return true;
    }else {
      try {
        return super.onInterceptTouchEvent(ev);
      }catch (IllegalArgumentException e) {
        MLog.error(this, "onInterceptTouchEvent error! " + e);
      }
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (dragging) {
          dragging = false;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (dragging) {
          dragging = false;
        }
        // onDragEnd fires on every up event, even when no drag was active, and it may get a null
        // view.
        if (dragListener != null) {
          dragListener.onDragEnd(draggingView, event);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Moves are reported only when both the flag and the view are set, so the view must be set
        // before moves arrive.
        if (dragging && draggingView != null) {
          if (dragListener != null) {
            dragListener.onDragMove(draggingView, event);
          }
          // Consuming the move here skips the base handling, so only the listener reacts to it.
          return true;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          dragging = false;
        }
        break;
      default:
        break;
    }

    try {
      return super.onTouchEvent(event);
    }catch (Throwable e) {
      MLog.error(this, "onTouchEvent error! " + e);
    }
    return false;
  }

  public void setDragging(boolean dragging) {
    this.dragging = dragging;
  }

  public void setDraggingView(View draggingView) {
    this.draggingView = draggingView;
  }

  public void setOnDragListener(DragListener dragListener) {
    this.dragListener = dragListener;
  }

  public interface DragListener {
    void onDragMove(View view, MotionEvent event);

    void onDragEnd(View view, MotionEvent event);
  }
}
