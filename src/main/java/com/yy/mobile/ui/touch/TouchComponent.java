/*
 * Hosts a swipe detector view and routes its clicks, long presses and touch switches to other
 * parts of the app. onCreateView inflates the layout into the container, then initSwipeView sets
 * the detector's thresholds and limits, attaches a GestureDetector with this as listener, and
 * binds click handlers. Clicks and long presses reach the weakly held ITouchListener only while
 * touchClickable is set. Core events switch all, horizontal or vertical touch for a matching
 * context id, and teardown releases the view and turns all three switches back on.
 */
package com.yy.mobile.ui.touch;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.liveapi.common.ILiveComponentClient;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.widget.swipeloadingview.SwipeDetectorView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.lang.ref.WeakReference;

public class TouchComponent extends Component implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnLongClickListener, ITouchBehavior {

    /**
     * Attaches an empty Bundle so getArguments returns non-null.
     */
    public static TouchComponent newInstance() {
        final TouchComponent instance = new TouchComponent();
        instance.setArguments(new Bundle());
        return instance;
    }

    /**
     * Written by updateSwipeLimits to choose between the landscape and portrait limits.
     */
    private int orientation;
    private GestureDetector gestureDetector;
    private View rootView = null;
    /**
     * Gates every forward to the listener; false by default, so nothing reaches it until
     * setTouchClickable(true).
     */
    private boolean touchClickable = false;
    /**
     * Held weakly so this component doesn't keep the listener alive; once it is collected, events
     * are silently dropped.
     */
    private WeakReference<ITouchListener> touchListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(this, "[kaede][onCreate] setSwipeEnable true");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container != null) {
            // With attachToRoot true the layout is added to the container directly, which is why
            // null is returned; with a null container nothing is inflated and swipeDetectorView
            // stays null.
            rootView = inflater.inflate(R.layout.fragment_basic_touch, container, true);
            initSwipeView(rootView);
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Announces the release before the field is cleared, so clients get the same instance they
        // got at creation.
        if (swipeDetectorView != null) {
            swipeDetectorView.release();
            ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onDestroySwipeDetectorView", swipeDetectorView);
        }
        swipeDetectorView = null;
        super.onDestroyView();
    }

    private SwipeDetectorView swipeDetectorView;

    private void initSwipeView(View rootView) {
        // The layout must contain R.id.swipe_loading, or the calls below throw
        // NullPointerException.
        swipeDetectorView = (SwipeDetectorView) rootView.findViewById(R.id.swipe_loading);

        swipeDetectorView.setWorkingMode(2);
        // Thresholds come from the screen width via getScreenHeight: a 1080-pixel width gives a
        // minimum of 108 and a maximum of 1180; if the activity check fails they become 0 and 100.
        swipeDetectorView.setMinimumLandScapeThreshold(getScreenHeight() / 10);
        swipeDetectorView.setMaximumLandScapeThreshold(getScreenHeight() + 100);
        updateSwipeLimits();
        ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onCreateSwipeDetectorView", swipeDetectorView);
        // The other gesture callbacks return false or do nothing, so only onLongPress passes
        // anything to the listener.
        gestureDetector = new GestureDetector(getContext(), this);
        swipeDetectorView.setGestureDetector(gestureDetector);

        bindClickListeners(swipeDetectorView);
    }

    public void setTouchClickable(boolean click) {
        touchClickable = click;
    }

    public void setTouchListener(ITouchListener listener) {
        touchListener = new WeakReference<>(listener);
    }

    @Override
    public void onClick(View v) {
        // Needs both a live listener and touchClickable; otherwise the click is ignored.
        if (null != touchListener) {
            ITouchListener listener = touchListener.get();
            if (listener != null && touchClickable) {
                Logger2.info(this, "zy TouchComponent click");
                listener.componentOnClick(v);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Stays false when not forwarded, so the view treats the long press as not consumed.
        boolean handled = false;
        if (null != touchListener) {
            ITouchListener listener = touchListener.get();
            if (touchClickable && null != listener) {
                Logger2.info(this, "zy TouchComponent componentOnLongClick");
                handled = listener.componentOnLongClick(v);
            }
        }
        return handled;
    }

    /**
     * Public so the same click and long-click handling can be bound to other views.
     */
    public void bindClickListeners(View rootView) {
        rootView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onScreenOrientationChanged(final int from, final int to) {
        // Only logs; the swipe limits set at creation are not recomputed on rotation.
        if (to == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.info(this, "[onScreenOrientationChanged] LANDSCAPE");
        } else {
            Logger2.info(this, "[onScreenOrientationChanged] PORTRAIT");
        }
    }

    @Override
    public void onDestroy() {
        // Before the view reference is dropped, all three touch switches are set back on, so an
        // earlier forceSwitch call doesn't leave the view disabled.
        touchListener = null;
        gestureDetector = null;
        rootView = null;
        if(swipeDetectorView != null){
            swipeDetectorView.setEnable(true);
            swipeDetectorView.setHorizontalTouchEnable(true);
            swipeDetectorView.setVerticalTouchEnable(true);
            swipeDetectorView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (null != touchListener) {
            ITouchListener listener = touchListener.get();
            if (touchClickable && null != e && null != listener) {
                Logger2.info(this, "[GestureDetector] onLongPress [x=" + e.getX() + ", y=" + e.getY() + ", clickable=" + touchClickable + ", ]");
                // Passes the MotionEvent rather than a View, and the listener's return value is
                // ignored here.
                listener.componentOnLongClick(e);
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void forceSwitchTouch(int toContext, boolean on) {
        // Ignored when the context id differs, or when the view doesn't exist yet or has been
        // destroyed.
        if (getContextId() == toContext && swipeDetectorView != null) {
            swipeDetectorView.setEnable(on);
            Logger2.info(this, "[forceSwitchTouch] canTouch == " + on + ";context ==" + toContext);
        }
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void forceSwitchHorizontalTouch(int toContext, boolean on) {
        // Same guard as forceSwitchTouch, but only horizontal swipes are switched.
        if (getContextId() == toContext && swipeDetectorView != null) {
            swipeDetectorView.setHorizontalTouchEnable(on);
            Logger2.info(this, "[forceSwitchHorizontalTouch] canTouch == " + on + ";context ==" + toContext);
        }
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void forceSwitchVerticalTouch(int toContext, boolean on) {
        // Same guard again, switching only vertical swipes.
        if (getContextId() == toContext && swipeDetectorView != null) {
            swipeDetectorView.setVerticalTouchEnable(on);
            Logger2.info(this, "[forceSwitchVerticalTouch] canTouch == " + on + ";context ==" + toContext);
        }
    }

    /**
     * 获取屏幕的高度
     */
    private int getScreenHeight() {
        // Returns 0 when checkActivityValid fails, which makes the minimum threshold 0.
        if (checkActivityValid()) {
            // 横屏屏幕高度应该为屏幕宽度，长度固定，使用getScreenWidth即可
            return DensityUtil.getScreenWidth(getContext());
        }
        return 0;
    }

    /**
     * 更新上下触摸的限制范围
     */
    private void updateSwipeLimits() {
        // Without a context the detector keeps its default limits.
        if(getContext() != null) {
            int programHeight = getResources().getDimensionPixelSize(R.dimen.basic_func_program_info_height);
            orientation = getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                swipeDetectorView.setBottomLimitSwipeHeight(DensityUtil.getScreenWidth(getContext()));
                // Landscape: the bottom limit is the full screen width and the top is a quarter of
                // the program-info height, so a 1920 width and a 160 height give 1920 and 40.
                swipeDetectorView.setTopLimitSwipeHeight(programHeight / 4);
            } else {
                //竖屏
                int temp = DensityUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.basic_interactive_expand_height);
                // Portrait: the width minus the interactive expand height, with a third of the
                // program height on top, so 1080 − 300 = 780 and 160 / 3 = 53 by integer division.
                swipeDetectorView.setBottomLimitSwipeHeight(temp);
                swipeDetectorView.setTopLimitSwipeHeight(programHeight / 3);
            }
        }
    }

}
