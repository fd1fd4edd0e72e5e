/*
 * Same render-loop pattern on a TextureView: a thread locks the canvas, clears it, calls
 * drawContent and posts it, paced to one frame per 34ms slot. onResume only creates the thread
 * object. startRenderThread swaps in a fresh, started one, and onPause stops it, clears the view
 * and drops it. The view is non-opaque and also clears itself when its SurfaceTexture appears or
 * is resized.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.yy.mobile.util.log.Logger2;

public abstract class TextureViewTemplate extends TextureView
        implements TextureView.SurfaceTextureListener {
    
    private TextureRenderThread renderThread;

    protected int measuredHeight;

    public TextureViewTemplate(Context context) {
        this(context, null);
    }

    public TextureViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being non-opaque lets transparent pixels show the views behind.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    protected void startRenderThread() {
        // Requires an existing, stopped thread object from onResume. A Thread cannot be restarted,
        // so a new one is created.
        if (renderThread != null && !renderThread.running) {
            renderThread = null;
            renderThread = new TextureRenderThread();
            renderThread.running = true;
            renderThread.start();
        }
    }

    protected void stopRenderThread() {
        if (renderThread != null) {
            renderThread.interrupt();
            renderThread.running = false;
        }
    }

    /**
     * As an inner class it calls this view's drawFrame directly and keeps the view reachable while
     * it runs.
     */
    private class TextureRenderThread extends Thread {

        private volatile boolean running = false;

        @Override
        public void run() {
            setName("LikeLamp_TextureThread");
            long lastFrameTime = System.currentTimeMillis();
            try {
                while (running && (!Thread.interrupted())) {
                    drawFrame();
                    long curFrameTime = System.currentTimeMillis();
                    // Time since the start of the current 34ms slot.
                    int frameConsuming = (int) (curFrameTime - lastFrameTime);
                    int sleepInterval = 34;
                    // A frame done 10ms into a slot sleeps 24ms, and the next slot starts exactly
                    // 34ms later, so oversleeping is absorbed by a shorter next sleep. A frame
                    // that takes 50ms skips the sleep and restarts the schedule from now.
                    if (frameConsuming < sleepInterval) {
                        Thread.sleep(sleepInterval - frameConsuming);
                        lastFrameTime = lastFrameTime + sleepInterval;
                    } else {
                        lastFrameTime = curFrameTime;
                    }
                }
            } catch (InterruptedException e) {
                Logger2.info(this, "task is interrupted error=" + e);
            } finally {
                running = false;
            }
        }
    }

    public void onResume() {
        // clear before creating render thread
        clearSurface();
        if (renderThread == null) {
            renderThread = new TextureRenderThread();
        }
    }

    /**
     * It's invoked when SurfaceTexture is available for displaying content
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new texture is wiped so nothing stale shows before the first frame.
        clearSurface();
    }

    /**
     * It's invoked when SurfaceTexture is resized
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        clearSurface();
    }

    /**
     * It's invoked when SurfaceTexture will be destroyed, false is return if client don't want SurfaceTexture to be destroyed
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    /**
     * It's invoked when SurfaceTexture is updated
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void drawFrame() {
        Canvas canvas = null;
        try {
            // A null dirty rect locks the whole surface. lockCanvas returns null when no surface
            // is available, which skips the frame.
            canvas = lockCanvas(null);
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawContent(canvas);
            }
        } catch (Throwable e) {
            Logger2.error(this, "draw error " + e);
        } finally {
            if (canvas != null) {
                try {
                    unlockCanvasAndPost(canvas);
                } catch (Throwable e) {
                    Logger2.error(this, "unlockCanvasAndPost error " + e);
                }
            }
        }
    }

    /**
     * Same lock, clear and post steps as drawFrame, without drawing content; failures are logged.
     */
    protected void clearSurface() {
        Canvas canvas = null;
        try {
            canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        } finally  {
            if (canvas != null) {
                try {
                    unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    Logger2.logException(this, e);
                }
            }
        }
    }


    protected abstract void drawContent(Canvas canvas);
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
    }
    
    public void onPause() {
        if (renderThread != null) {
            stopRenderThread();
            // Cleared after stopping, so the last drawn frame does not linger.
            clearSurface();
            renderThread = null;
        }
    }
}
