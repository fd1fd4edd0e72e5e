/*
 * Shows toasts one at a time by adding a view straight to the window manager, through a queue
 * shared by all instances. show appends the toast and, if no dispatch loop is running, starts one
 * on a shared Handler. The loop shows the queue's head, then after its duration hides it, which
 * removes it from the queue, and runs again. It stops on an empty queue.
 */
package com.yy.mobile.ui.screencapture.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.ui.utils.DensityUtil2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A toast that is shown by adding its view directly to the window manager.
 * Toasts are queued and shown one after another.
 */
public class WindowToast implements Toaster {
    /**
     * Created when the class is first initialised, so it runs every show and hide step on that
     * thread's looper.
     */
    private static Handler handler = new Handler();
    private static BlockingQueue<WindowToast> pendingToasts = new LinkedBlockingQueue<WindowToast>();
    /**
     * Set to one when show starts the loop and dropped by dispatchNext on an empty queue; nonzero
     * means a loop is in progress.
     */
    protected static AtomicInteger showingCount = new AtomicInteger(0);
    private static final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchNext();
        }
    };

    private View view;
    private long duration;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private Context context;

    public static Toaster make(Context context, String s, long duration) {

        WindowToast windowToast = new WindowToast(context);

        windowToast.setText(s).setDuration(duration).setGravity(Gravity.BOTTOM, 0, DensityUtil2.dpToPx(context, 64.0F));
        return windowToast;
    }

    /**
     * Defaults are wrap-content size, the toast animation and window type, and no focus or touch
     * input; setGravity later replaces the bottom-centre gravity.
     */
    public WindowToast(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
    }

    @Override
    @TargetApi(17)
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        final int absoluteGravity;
        // On API 17 and up, START and END are resolved to LEFT or RIGHT for the current layout
        // direction.
        if (Build.VERSION.SDK_INT >= 17) {
            absoluteGravity = Gravity.getAbsoluteGravity(gravity, context.getResources().getConfiguration()
                    .getLayoutDirection());
        } else {
            absoluteGravity = gravity;
        }

        params.gravity = absoluteGravity;
        if ((absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            params.horizontalWeight = 1.0f;
        }
        if ((absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            params.verticalWeight = 1.0f;
        }
        params.y = yOffset;
        params.x = xOffset;
        return this;
    }

    @Override
    public Toaster setDuration(long d) {
        if (d < 0) {
            duration = 0L;
        }
        // Values 0 and 1 are the LENGTH_SHORT and LENGTH_LONG codes and become 2000 and 3500 ms;
        // any other value is taken as milliseconds, so 5000 stays 5000.
        if (d == 0L) {
            duration = 2000L;
        } else if (d == 1L) {
            duration = 3500L;
        } else {
            duration = d;
        }
        return this;
    }

    @Override
    public Toaster setView(View view) {
        this.view = view;
        return this;
    }

    @Override
    public Toaster setMargin(float horizontalMargin, float verticalMargin) {
        params.horizontalMargin = horizontalMargin;
        params.verticalMargin = verticalMargin;
        return this;
    }

    @Override
    public Toaster setText(String s) {
        // A throwaway system toast supplies the platform's default toast layout, whose message
        // TextView gets the text. If no view comes back, the current view is kept.
        Toast t = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        View v = t.getView();
        if (v != null) {
            TextView tv = (TextView) v.findViewById(android.R.id.message);
            tv.setText(s);
            setView(v);
        }
        return this;
    }

    @Override
    public void show() {
        pendingToasts.offer(this);
        if (showingCount.get() == 0) {
            showingCount.incrementAndGet();
            handler.post(loopRunnable);
        }
    }

    @Override
    public void cancel() {

        if (!(showingCount.get() == 0 && pendingToasts.isEmpty())) {
            // Only the head of the queue, the toast on screen, is cancelled: the pending loop step
            // is dropped, then hide and loop are posted so the next toast shows at once. A toast
            // further back stays queued.
            if (equals(pendingToasts.peek())) {

                handler.removeCallbacks(loopRunnable);
                handler.post(hideRunnable);
                handler.post(loopRunnable);
            }
        }
    }

    private final Runnable showRunnable = new Runnable() {

        @Override
        public void run() {

            showView();
        }
    };

    private final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hideView();
        }
    };

    private void showView() {

        if (view != null) {

            // A view still attached from an earlier show is removed first, since adding it again
            // while attached would fail.
            if (view.getParent() != null) {

                windowManager.removeView(view);
            }

            windowManager.addView(view, params);

        }

    }

    private void hideView() {
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            // With the view cleared, this instance shows nothing if queued again until setText or
            // setView gives it a new one.
            view = null;
        }
        pendingToasts.remove(this);
    }

    /**
     * Peeks instead of polling, so the toast stays at the head until its hideRunnable removes it.
     * Hide and the next step share one delay and are posted in that order, so the head is gone
     * before the loop looks again. Two 2000 ms toasts shown together appear at 0 and about 2000
     * ms.
     */
    private static void dispatchNext() {
        WindowToast windowToast = pendingToasts.peek();
        if (windowToast == null) {
            showingCount.decrementAndGet();
        } else {
            handler.post(windowToast.showRunnable);
            handler.postDelayed(windowToast.hideRunnable, windowToast.duration);
            handler.postDelayed(loopRunnable, windowToast.duration);
        }
    }

}
