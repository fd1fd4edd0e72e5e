/*
 * Runs a background loop that paces and draws big-gift animation frames onto a
 * BigGiftEffectTextureView, steered by that view's static drawState. While playing, it decodes a
 * frame, clears and draws the locked canvas, posts it, then sleeps out the rest of frameDelay.
 * When effects run out it switches the state to paused, posts a blank canvas and blocks on its own
 * monitor until woken. setRunning(true) must be called before start(), and setRunning(false) ends
 * the loop at its next check.
 */
package com.yy.mobile.ui.gift.BigGift;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.yy.mobile.util.log.Logger2;

public class BigGiftDrawThread extends Thread {
    private BigGiftEffectTextureView textureView;
    /**
     * Volatile so the loop sees a write from setRunning on another thread. It is false at
     * construction, so run() returns at once unless setRunning(true) came first.
     */
    private volatile boolean running = false;
    public final Object stateLock = new Object();

    public BigGiftDrawThread(BigGiftEffectTextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void run() {
        while (running) {
            // draw states: 0 ready, 1 playing, 2 paused, 3 finished
            if (BigGiftEffectTextureView.drawState == 2) {
                Logger2.log(this, "wwd BigGiftDrawThread BigGiftEffectTextureView.STATE_CURRENT==BigGiftEffectTextureView.STATE_PAUSE! 2");
                try {
                    textureView.drawBlankCanvas();
                    textureView.notifyAnimationMessage(2);
                    // wait() needs this thread object's monitor and returns only on
                    // notify/notifyAll on this object or on interrupt. The continue then re-reads
                    // drawState, so an interrupt while still paused blanks the canvas and waits
                    // again.
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    Logger2.log(this, e.getMessage());
                }
                continue;
            } else if (BigGiftEffectTextureView.drawState == 1) {
                Canvas canvas = null;
                long startTime = System.currentTimeMillis();
                // Decoding holds the same monitor the paused branch waits on, so it cannot overlap
                // other code that synchronizes on this thread object.
                synchronized (this) {
                    textureView.decodeNextFrame();
                }
                try {
                    canvas = textureView.lockCanvas();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // drawState is read again because another thread may have left the playing
                    // state during decoding. In that case the canvas is posted cleared, without a
                    // frame.
                    if (canvas != null && BigGiftEffectTextureView.drawState == 1) {
                        textureView.drawCurrentFrame(canvas);
                    }
                } catch (Exception e) {
                    Logger2.log(this, e.getMessage());
                }finally {
                    if (canvas != null) {
                        textureView.unlockCanvasAndPost(canvas);
                    }
                }
                long backUseTime = System.currentTimeMillis() - startTime;
                // Keeps a steady frame rate. With frameDelay 40 and a 15 ms frame it sleeps 25 ms,
                // and a 50 ms frame gets no sleep. frameDelay is read on every frame.
                if (backUseTime <= BigGiftEffectTextureView.frameDelay && BigGiftEffectTextureView.drawState == 1) {
                    try {
                        sleep(BigGiftEffectTextureView.frameDelay - backUseTime);
                    } catch (InterruptedException e) {
                        Logger2.log(this, e.getMessage());
                    }
                }
            } else if (BigGiftEffectTextureView.drawState == 0) {
                // States 0 and 3 are handled alike. With effects still queued, notifyAnimationEnd
                // runs and the loop goes round again. With none, the state becomes 2, so the next
                // pass blanks the canvas and blocks instead of spinning.
                if (textureView.getEffectSize() > 0) {
                    textureView.notifyAnimationEnd();
                } else {
                    Logger2.log(this, "wwd BigGiftDrawThread BigGiftEffectTextureView.STATE_CURRENT==BigGiftEffectTextureView.STATE_PAUSE! 0");
                    BigGiftEffectTextureView.drawState = 2;
                }
            } else if (BigGiftEffectTextureView.drawState == 3) {
                if (textureView.getEffectSize() > 0) {
                    textureView.notifyAnimationEnd();
                } else {
                    Logger2.log(this, "wwd BigGiftDrawThread BigGiftEffectTextureView.STATE_CURRENT==BigGiftEffectTextureView.STATE_PAUSE! 1");
                    BigGiftEffectTextureView.drawState = 2;
                }
            }
        }
    }

    /**
     * stateLock guards only this write, and isRunning reads the field without it. A thread blocked
     * in the paused wait sees the change only after it is woken.
     */
    public void setRunning(boolean running) {
        synchronized (stateLock) {
            this.running = running;
        }
    }

    public boolean isRunning() {
        return this.running;
    }
}
