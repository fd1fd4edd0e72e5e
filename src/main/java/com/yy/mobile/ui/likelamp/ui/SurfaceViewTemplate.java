/*
 * Runs a background render loop on a SurfaceView. About every 42ms the thread locks the canvas,
 * clears it, calls the subclass's drawContent, then posts it. surfaceCreated and onResume only
 * create the thread object. startRenderThread replaces it with a fresh, started one, and onPause
 * interrupts and drops it. By default the surface sits on top with a transparent format, so only
 * drawn pixels cover what is behind.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yy.mobile.util.log.Logger2;

import java.lang.ref.WeakReference;

/**
 *
 * surface draw
 *
 */
public abstract class SurfaceViewTemplate extends SurfaceView implements SurfaceHolder.Callback {

    protected SurfaceHolder surfaceHolder;
    protected SurfaceRenderThread renderThread;
    protected int measuredHeight;
    
    /** 黑色透明画笔 */
    private Paint clearPaint;

    private final String logTag = "SurfaceViewTemplate_TAG";

    /**
     * Used only inside drawFrame, to lock and post one frame.
     */
    private Canvas currentCanvas = null;

    public SurfaceViewTemplate(Context context) {
        this(context, null);
    }

    public SurfaceViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Subclasses that return false keep the default opaque surface and normal z-order.
        if (isTranslucent()) {
            setZOrderOnTop(true);
            surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }
    protected boolean isTranslucent() {
        return true;
    }

    protected abstract void drawContent(Canvas canvas);

    /**
     * Does nothing unless a thread object already exists and is not running, so surfaceCreated or
     * onResume must come first. A new instance is made because a Java Thread can be started only
     * once.
     */
    protected void startRenderThread() {
        if (renderThread != null && !renderThread.running) {
            renderThread = null;
            renderThread = new SurfaceRenderThread(this);
            renderThread.running = true;
            renderThread.start();
        }
    }

    protected void stopRenderThread() {
        if (renderThread != null) {
            // interrupt wakes the thread from sleep, and clearing running ends the loop at its
            // next check.
            renderThread.interrupt();
            renderThread.running = false;
        }
    }

    //Render thread
    static class SurfaceRenderThread extends Thread {

        /**
         * A fixed sleep follows each frame, so the real period is 42ms plus the drawing time.
         */
        public long sleepInterval = 42; // 1000 / 24 FPS = 41.66666...
        /**
         * The weak reference lets the view be collected while the thread still runs; once it is,
         * frames are skipped.
         */
        private WeakReference<SurfaceViewTemplate> templateRef;
        private volatile boolean running = false;

        public SurfaceRenderThread(SurfaceViewTemplate template) {
            templateRef = new WeakReference<>(template);
        }

        @Override
        public void run() {
            setName("Atmos_SurfaceThread");
            long lastFrameTime = System.currentTimeMillis();
            try {
                while (running && (!Thread.interrupted())) {
                    if (templateRef != null && templateRef.get() != null) {
                        templateRef.get().drawFrame();
                    }
                    Thread.sleep(sleepInterval);
                }
            } catch (Exception e) {
                Logger2.info(this, "task is error=" + e);
            } finally {
                // On any exit the surface is cleared, so the last frame does not stay on screen.
                running = false;
                if (templateRef != null && templateRef.get() != null) {
                    templateRef.get().clearSurface();
                }
            }
        }
    }
    public void surfaceCreated(SurfaceHolder holder) {
        // Creates the thread but does not start it.
        if (renderThread == null) {
            renderThread = new SurfaceRenderThread(this);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void drawFrame() {
        try {
            // Frames are skipped while the surface is absent or invalid, for example after it is
            // destroyed.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                currentCanvas = surfaceHolder.lockCanvas();
                if (currentCanvas != null) {
                    currentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    drawContent(currentCanvas);
                }
            }
        } catch (Throwable e) {
            Logger2.error(logTag, "draw error " + e);
        } finally {
            if (currentCanvas != null) {
                try {
                    // Posting is skipped if the surface became invalid during drawing.
                    if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                        surfaceHolder.unlockCanvasAndPost(currentCanvas);
                    }
                } catch (Throwable e) {
                    Logger2.error(logTag, "unlockCanvasAndPost error " + e);
                }
            }
            currentCanvas = null;
        }
    }

    /**
     * Returns without drawing when there is no holder or valid surface, and logs any failure.
     */
    protected void clearSurface() {
        if (surfaceHolder == null) {
            return;
        }
        Canvas canvas = null;
        try {
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            }
        } catch (Exception e) {
            Logger2.error(this, "clear canvas error: " + e);
        } finally {
            try {
                if (canvas != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                Logger2.error(this, "clear canvas unlock error: " + e);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for subclasses after each measure pass.
        measuredHeight = getMeasuredHeight();
    }

    /**
     * Prepares a thread but does not start it; startRenderThread must follow.
     */
    public void onResume() {
        // clear before creating render thread
        clearSurface();

        if (renderThread == null) {
            renderThread = new SurfaceRenderThread(this);
        }
    }
    public void onPause() {
        if (renderThread != null) {
            // Nulling the thread lets the next onResume create a fresh thread object.
            stopRenderThread();
            renderThread = null;
        }
    }
}
