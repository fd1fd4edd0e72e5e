/*
 * Plays a frame-by-frame gift animation on a transparent TextureView by decoding numbered PNG
 * files from the app's files directory, scaling each to the screen, and placing it centred
 * horizontally above a 50dp bottom margin. A BigGiftDrawThread is created in ensureDrawThread or
 * resumeDraw and given this view. decodeNextFrame and drawCurrentFrame do the per-frame work, and
 * currentBitmap carries the decoded frame from one to the other. Callers set the gift type, frame
 * count and duration, then call requestDraw. pauseDraw, resumeDraw, stopDrawThread and release
 * change the static drawState and wake or stop the thread through its monitor.
 */
package com.yy.mobile.ui.gift.BigGift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.yy.mobile.ui.gift.BigGiftEffectController;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

import java.io.File;

public class BigGiftEffectTextureView extends TextureView implements TextureView.SurfaceTextureListener{
    /**
     * A 1280-pixel-wide screen gives 1280 / 640 = 2.0, which is cut to this cap.
     */
    private static final float MAX_SCALE = 1.8f;	// 最大缩放倍数是1.8

    public static final int FPS = 30;
    public static final int STATE_UNKNOWN= -1;
    public static final int STATE_STOPPED = 0;    // 暂停-线程停止状态
    public static final int STATE_RUNNING = 1;    // 运行状态
    public static final int STATE_PAUSED = 2;       // 暂停状态
    public static final int STATE_ERROR = 3;	// 解码失败
    /**
     * Starts at 1000 / 30 = 33 ms by integer division. wakeDrawThread overwrites it with the
     * current duration, and because it is static every instance shares it.
     */
    public static long frameDelay = 1000 / FPS;

    /**
     * Static, so every instance of this view shares one playback state, which holds one of the
     * STATE_ constants.
     */
    public static int drawState;

    /**
     * Holds the 1-based number of the next frame file. Frames are decoded while it is at most
     * frameCount, so reset's values of 1 and 0 leave nothing to play.
     */
    private int frameIndex;
    private int frameCount;
    private String giftType;

    /**
     * Set once, from the first decoded frame, and only while still zero; reset does not clear it.
     * Placement uses each frame's own scaled size instead.
     */
    private int scaledWidth;
    private int scaledHeight;
    private long duration;

    private BigGiftDrawThread drawThread;
    private BigGiftEffectController.AnimationListener animationCallback;

    private int drawX;
    private int drawY;//绘画图片左上角的y坐标

    public Bitmap currentBitmap;

    private String resPathPrefix = ICoreManagerBase.getContext().getFilesDir()
            + File.separator;
    /**
     * Together with endNotified, makes the end get recorded once per run. endNotified is set when
     * the end is recorded, and both flags are cleared when a frame in range is decoded again.
     */
    private boolean animationEnded = false;
    private boolean endNotified = false;

    private float scale = 1.0f; // 与基准分辨率的缩放比例
    private boolean leaveChannel = false; // 是否离开当前频道

    private boolean debugLogEnabled = true;
    private boolean errorLogEnabled = true;

    private Context context;
    private BitmapFactory.Options decodeOptions;
    private int screenWidth;
    private int screenHeight;

    private int bottomMargin;

    public BigGiftEffectTextureView(Context context) {
        super(context);
        this.context = context;
        // Scale relative to a 640-pixel-wide base, kept between 1.0 and 1.8. A 1080 screen gives
        // 1.6875; a 480 screen gives 0.75, which is raised to 1.0.
        scale = DensityUtil.getScreenWidth(context) / 640f;
        scale = scale> MAX_SCALE? MAX_SCALE: scale;
        if (scale < 1.0f)
            scale = 1f;
        // One Options object is reused for every decode, first for bounds only and then for
        // pixels.
        decodeOptions = new BitmapFactory.Options();
        setOpaque(false);    // 透明
        setSurfaceTextureListener(this);

        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);

        bottomMargin = (int)DensityUtil.dip2px(50,context);

        drawState = STATE_PAUSED;

    }

    public void setAnimationListener(BigGiftEffectController.AnimationListener callback) {
        animationCallback = callback;
    }

    public void requestDraw() {
        wakeDrawThread();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getFrame() {
        return frameCount;
    }

    public void setFrame(int frame) {
        this.frameCount = frame;
    }

    public void setGiftType(String type) {
        this.giftType = type;
    }

    public void setLandscape(boolean flag) {
        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);
    }

    /**
     * Pads indices below 10 with a leading zero. With gift type "x", frame 7 gives prefix +
     * "x07.png" and frame 12 gives prefix + "x12.png".
     */
    private String getResPath() {
        int val = frameIndex;
        String type = "%d.png";
        String str = val < 10 ? (String.format("0" + type, val))
                : (String.format(type, val));
        return String.format("%s%s%s", resPathPrefix, giftType, str);
    }

    /**
     *
     * <li>绘制当前帧到对应surface </li>
     *
     */
    public void drawCurrentFrame(Canvas canvas) {
        // Draws nothing until a frame has been decoded, or after release has recycled and cleared
        // it.
        if (currentBitmap == null) {
            return;
        }
        canvas.drawBitmap(currentBitmap, drawX, drawY, null);
    }

    /**
     * 解码当前帧到bitmap。
     */
    public void decodeNextFrame() {
        int frameIndex = getFrameIndex();
        // Past the last frame: with frameCount 3, files 01 to 03 are decoded and index 4 lands
        // here. A paused state is left as it is. Otherwise playback becomes stopped and the end is
        // recorded once through setAnimationEnd, not through the listener.
        if (frameIndex > getFrame()) {
            if (drawState == STATE_PAUSED) {
                return;
            }
            drawState = STATE_STOPPED;
            if (!animationEnded && !endNotified) {
                endNotified = true;
                setAnimationEnd(true);
            }
            return;
        } else {
            // 重置结束标记
            if (endNotified) {
                endNotified = false;
                animationEnded = false;
            }
        }

        try {
            // 释放原来的资源
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            // 先读取图片尺寸，计算缩放后的宽高
            decodeOptions.inBitmap = currentBitmap;
            // The bounds pass reads only the PNG size into outWidth and outHeight, so the scaled
            // size and position are known before any pixels are decoded.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getResPath(), decodeOptions);
            decodeOptions.inJustDecodeBounds = false;
            int newWidth = (int) (decodeOptions.outWidth * scale);
            int newHeight = (int) (decodeOptions.outHeight * scale);
            if (scaledWidth == 0) {
                scaledWidth = newWidth;
            }
            if (scaledHeight == 0) {
                scaledHeight = newHeight;
            }

            // 计算居中绘制时画图起点的坐标
            drawX = (screenWidth - newWidth) / 2;
            drawY = screenHeight - newHeight - bottomMargin;

            // The full decode is scaled to the computed size with filtering. The index advances
            // only after both steps succeed.
            Bitmap src = BitmapFactory.decodeFile(getResPath(), decodeOptions);
            currentBitmap = Bitmap.createScaledBitmap(src, newWidth,
                    newHeight, true);
            setFrameIndex(getFrameIndex() + 1);
        } catch (OutOfMemoryError e) {
            logError(this, "wwd BigGfitEffect is oom!");
            if (!animationEnded && !endNotified) {
                endNotified = true;
                setAnimationEnd(true);
            }
            drawState = STATE_ERROR;
        } catch (Exception e) { // 只记录log
            logError(this, "wwd 资源获取失败!");
            if (!animationEnded && !endNotified) {
                endNotified = true;
                setAnimationEnd(true);
            }
            drawState = STATE_ERROR;
        }
    }

    public void notifyAnimationEnd() {
        if (animationCallback != null)
            animationCallback.onAnimationEnd();
    }

    public void notifyAnimationMessage(int msg) {
        if (animationCallback == null)
            return;
        animationCallback.onAnimationMessage(msg);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // 暂停状态下通知绘制线程
        if (drawState == STATE_PAUSED && drawThread != null) {
            synchronized (drawThread) {
                drawThread.notifyAll();
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        logDebug(this, "wwd onSurfaceTextureDestroyed(SurfaceTexture surface)");
        stopDrawThread();
        // Returning true tells TextureView that it may release the surface texture, once the
        // thread has been stopped and joined.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The first frame update after leaving a channel uses up the flag and forces the paused
        // state.
        if (leaveChannel) {
            logDebug(this, "wwd 离开频道! onSurfaceTextureUpdated()");
            leaveChannel = false;
            if (drawState != STATE_PAUSED)
                drawState = STATE_PAUSED;
        }
    }

    /**
     * Returns true only when it created and started a new thread. If a thread object already
     * exists, running or not, it is left as it is and false is returned.
     */
    public boolean ensureDrawThread() {
        boolean result = false;
        if(drawThread == null) {
            result = true;
            drawState = STATE_RUNNING;
            drawThread = new BigGiftDrawThread(this);
            drawThread.setRunning(true);
            drawThread.start();
        }
        return result;
    }

    /**
     * 唤醒线程
     */
    public void wakeDrawThread() {
        // The static frame delay takes the current duration, so setDuration must be called before
        // requestDraw.
        frameDelay = getDuration();
        // 重新激活绘制线程
        if (!ensureDrawThread()) {
            // Runs only when a thread already existed. A paused or stopped thread is switched to
            // running and every waiter on the drawThread monitor is notified; a thread in the
            // error state is not woken here.
            if (drawState == STATE_PAUSED || drawState == STATE_STOPPED) {
                drawState = STATE_RUNNING;
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "wwd synchronized (mBigGiftDrawThread.mWaitLock) thread state=" + drawThread.isRunning(), new Object[0]);
                }
                synchronized (drawThread) {
                    drawThread.notifyAll();
                }
            }
        }
    }

    public void pauseDraw() {
        logError(this, "wwd textureView PauseDraw()");
        drawState = STATE_PAUSED;
    }

    public void resumeDraw() {
        logError(this, "wwd textureView ResumeDraw()");
        // Acts only on a paused view that has a thread object. A thread that no longer reports
        // running is replaced by a new one. A running thread is woken only when the listener
        // reports pending effects, so with no listener or an empty queue the view stays paused.
        if (drawThread != null
                && drawState == STATE_PAUSED) {
            if (!drawThread.isRunning()) {
                logDebug(this, "wwd textureView create a new drawThread!");
                drawState = STATE_RUNNING;
                notifyAnimationMessage(1);
                drawThread = new BigGiftDrawThread(this);
                drawThread.setRunning(true);
                drawThread.start();
            } else if (getEffectSize() > 0) {
                logDebug(this, "wwd textureView effectSize > 0 ！notify waitLock is Run");
                drawState = STATE_RUNNING;
                notifyAnimationMessage(1);
                synchronized (drawThread) {
                    drawThread.notifyAll();
                }
            }
        }
    }

    public void stopDrawThread() {
        if (drawThread != null) {
            // The running flag is cleared before notifyAll so that a woken thread sees it. join
            // makes the caller wait for the thread to exit before reset clears the frame settings.
            drawThread.setRunning(false);
            synchronized (drawThread) {
                drawThread.notifyAll();
            }
            drawState = STATE_PAUSED;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Logger2.info(this, e.getMessage(), new Object[0]);
            }
            drawThread = null;
            reset();
        }
    }

    public void drawBlankCanvas() {
        Canvas canvas = null;
        try {
            // lockCanvas can return null. The canvas is cleared to transparent and posted only
            // when one was obtained.
            canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        } catch (Exception e) {
            Logger2.info(this, e.getMessage(), new Object[0]);
        } finally {
            if (canvas != null) {
                try {
                    unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    Logger2.info(this, e.getMessage(), new Object[0]);
                }
            }
        }
    }

    public void setLeaveCurrentChannel(boolean leave) {
        leaveChannel = leave;
        // The pause takes effect at once; onSurfaceTextureUpdated later clears the leave flag.
        if (drawThread != null
                && drawState != STATE_PAUSED) {
            drawState = STATE_PAUSED;
        }
    }

    public void setAnimationEnd(boolean ended) {
        animationEnded = ended;
    }

    public boolean isAnimationEnded() {
        return animationEnded;
    }

    public void release() {
        // Unlike stopDrawThread, this neither joins the thread nor resets the frame settings, and
        // it also recycles the held frame.
        if (drawThread != null) {
            drawThread.setRunning(false);
            synchronized (drawThread) {
                drawThread.notifyAll();
            }
            drawThread = null;
        }

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /**
     * Reports true when there is no thread object at all.
     */
    public boolean isDrawThreadAlive() {
        if (drawThread != null)
            return drawThread.isRunning();
        return true;
    }

    public void reset() {
        // Frame index 1 with frame count 0 means decodeNextFrame finds no frame to play until new
        // settings arrive.
        setFrameIndex(1);
        setFrame(0);
        setGiftType("");
        setDuration(0);
        drawState = BigGiftEffectTextureView.STATE_PAUSED;
    }

    public int getEffectSize() {
        // Returns 0 when no listener is set, which keeps resumeDraw from waking a running thread.
        if (animationCallback != null)
            return animationCallback.getPendingCount();
        return 0;
    }

    private void logDebug(Object target, String message, Object... objs) {
        if (!debugLogEnabled)
            return ;
        if (!Logger2.isDebugDisabled())
            Logger2.debug(target, message, objs);
    }

    private void logError(Object target, String message, Object... objs) {
        if (!errorLogEnabled)
            return;
        // Errors are written at info level.
        Logger2.info(target, message, objs);
    }
}
