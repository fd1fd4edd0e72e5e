/*
 * Base for views that are redrawn continuously on a background thread into a SurfaceView. Surface
 * callbacks drive the thread: creating the surface starts a RenderThread, and destroying it calls
 * release2. The RenderThread repeatedly calls lockAndDraw, which locks the canvas (or only
 * dirtyRect), clears it to transparent, hands it to the subclass's drawContent, and posts it.
 * pause and release2 stop and join the thread, then clear the surface.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public abstract class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    protected int measuredHeight;
    /**
     * Target frame period in milliseconds, about 29 frames per second, shared by every render
     * thread.
     */
    private static int frameIntervalMs = 34;
    protected SurfaceHolder surfaceHolder;
    protected RenderThread drawThread;
    /**
     * Holds the canvas locked by lockAndDraw until it is posted, and is reset to null afterwards;
     * release2 posts it if it is still set.
     */
    private Canvas canvas = null;
    private Rect dirtyRect;
    private final String logTag = "CustomSurfaceView";
    private Paint clearPaint = new Paint();

    /**
     * The view is held weakly, so this thread alone does not keep it reachable. Once the reference
     * is cleared, each pass skips drawing but still sleeps.
     */
    static class RenderThread extends Thread {
        /**
         * Volatile because it is written by the UI thread in startDrawThread and stopDrawThread
         * and read by the loop.
         */
        private volatile boolean running = false;
        private WeakReference<CustomSurfaceView> viewRef;

        public RenderThread(CustomSurfaceView view) {
            viewRef = new WeakReference<CustomSurfaceView>(view);
        }

        @Override
        public void run() {
            setName("SurfaceViewThread");
            try {
                while (running && !Thread.interrupted()) {
                    long startTime = System.currentTimeMillis();
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().lockAndDraw();
                    }

                    // Sleeps for the rest of the frame period. If a draw takes 10 ms, the thread
                    // sleeps 24 ms. If it takes 34 ms or more, or the clock went backwards and
                    // delta is negative, the next frame starts at once.
                    int delta = (int) (System.currentTimeMillis() - startTime);
                    if (delta >= 0 && delta < frameIntervalMs) {
                        Thread.sleep(frameIntervalMs - delta);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from stopDrawThread usually arrives during sleep and ends the loop
                // here.
                Log.e("CustomSurfaceView", "task is interrupted error=" + e);
            } finally {
                // Clears the flag however the loop exits, so startDrawThread sees a dead thread as
                // not running and replaces it.
                running = false;
            }
        }
    }

    public CustomSurfaceView(Context context) {
        this(context, null);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // A translucent surface is placed above the window, and its pixel format keeps alpha, so
        // pixels cleared each frame show what lies behind.
        if (isTranslucent()) {
            setZOrderOnTop(true);
            surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
    }

    /**
     * Subclasses return false to keep an opaque surface in its default Z order.
     */
    protected boolean isTranslucent() {
        return true;
    }

    protected void startDrawThread() {
        // Creates a fresh thread when there is none or when the existing one has stopped running.
        // A Thread object cannot be started twice.
        if (drawThread != null && !drawThread.running || drawThread == null) {
            drawThread = new RenderThread(this);
            drawThread.running = true;
            drawThread.start();
        }
    }

    protected void stopDrawThread() {
        if (drawThread != null) {
            // The interrupt wakes the loop out of sleep, and the flag stops it at the next check.
            drawThread.interrupt();
            drawThread.running = false;
            // Skips the join when called from the render thread itself, because a thread joining
            // itself would block forever.
            if (drawThread != Thread.currentThread()) {
                try {
                    drawThread.join();
                } catch (InterruptedException e) {
                    // Restores the caller's interrupt status instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startDrawThread();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        release2();
    }

    public void setDirtyRect(Rect rect) {
        dirtyRect = rect;
    }

    private void lockAndDraw() {
        try {
            // With a dirty rect set, only that region is locked, cleared and redrawn. The rest of
            // the surface keeps its previous pixels.
            if (dirtyRect != null) {
                canvas = surfaceHolder.lockCanvas(dirtyRect);
            } else {
                canvas = surfaceHolder.lockCanvas();
            }

            // confirm surface is available
            if (canvas != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                drawContent(canvas);
            }
        } catch (Throwable e) {
            Log.e(logTag, "draw error " + e);
        } finally {
            if (canvas != null) {
                try {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (Throwable e) {
                    Log.e(logTag, "unlockCanvasAndPost error " + e);
                }
            }
            // Reset so release2 does not post a canvas that was already posted.
            canvas = null;
        }
    }

    /**
     * Called on the render thread with a canvas already cleared to transparent. It must not post
     * the canvas itself.
     */
    protected abstract void drawContent(Canvas canvas);

    /**
     * Uses the same region as lockAndDraw, so after a pause it clears only the dirty rect when one
     * is set.
     */
    protected void clearSurface() {
        if (surfaceHolder != null) {
            Canvas canvas = null;
            try {
                if (dirtyRect != null) {
                    canvas = surfaceHolder.lockCanvas(dirtyRect);
                } else {
                    canvas = surfaceHolder.lockCanvas();
                }
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            } catch (Exception e) {
                android.util.Log.e(logTag, e.getMessage());
            } finally {
                if (canvas != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        android.util.Log.e(logTag, e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for subclasses each time the view is measured.
        measuredHeight = this.getMeasuredHeight();
    }

    public void resume() {
        clearSurface();
        if (drawThread == null) {
            // Only creates the thread object. Starting it is left to startDrawThread.
            drawThread = new RenderThread(this);
        }
    }

    public void pause() {
        if (drawThread != null) {
            stopDrawThread();
            clearSurface();
            drawThread = null;
        }
    }

    public void release2() {
        if (drawThread != null) {
            stopDrawThread();
            clearSurface();
            drawThread = null;
        }
        // Posts any canvas still locked before releasing the Surface, then releases the Surface.
        if (surfaceHolder != null && surfaceHolder.getSurface() != null) {
            if(canvas != null){
                try {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (Throwable e) {
                    Log.e(logTag, "onPause unlockCanvasAndPost error " + e);
                }
            }
            surfaceHolder.getSurface().release();
        }
    }

}
