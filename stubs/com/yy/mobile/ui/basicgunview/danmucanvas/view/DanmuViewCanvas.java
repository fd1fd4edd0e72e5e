// Stand-in for the host app's danmu engine: a view that moves danmu bitmaps right to left on its lines.
package com.yy.mobile.ui.basicgunview.danmucanvas.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yy.mobile.ui.basicgunview.IDanmukuView;
import com.yy.mobile.ui.basicgunview.danmucanvas.Bean.BitmapGunPowder;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * While running it asks its listeners every 300 ms for items for the lines that are free; an item
 * crosses the view in the draw time, and its line is free again once its tail is in.
 */
public class DanmuViewCanvas extends FrameLayout implements IDanmukuView {

    private static final long TICK_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IDanmuOpenStatus> listeners = new ArrayList<>();
    private final List<Integer> trackModes = new ArrayList<>();
    private long[] busyUntil = new long[3];
    private int lines = 3;
    private int lineSpace;
    private int screenWidth;
    private long drawTime = 4000;
    private boolean running;
    private IDanmuClickListener clickListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            HashMap<Integer, Boolean> free = new HashMap<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < lines; i++) {
                free.put(i, busyUntil[i] <= now);
            }
            for (IDanmuOpenStatus listener : new ArrayList<>(listeners)) {
                listener.onShowStatusChanged(free);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public DanmuViewCanvas(Context context) {
        super(context);
        setLines(3);
    }

    @Override
    public void setLines(int lines) {
        this.lines = Math.max(1, lines);
        busyUntil = new long[this.lines];
        trackModes.clear();
        for (int i = 0; i < this.lines; i++) {
            trackModes.add(1);
        }
    }

    @Override
    public int getLines() {
        return lines;
    }

    @Override
    public void setTrackMode(int line, int mode) {
        if (line >= 0 && line < trackModes.size()) {
            trackModes.set(line, mode);
        }
    }

    @Override
    public List<Integer> getLevelMap() {
        return trackModes;
    }

    @Override
    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    @Override
    public void setSpeed(int speed) {
    }

    @Override
    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }

    @Override
    public void setScreenWidth(float screenWidth) {
        this.screenWidth = (int) screenWidth;
    }

    @Override
    public void setDisplayMode(int mode) {
    }

    @Override
    public void setOnClickListener(IDanmuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void addOpenStatusListener(IDanmuOpenStatus listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void cancelTasks() {
        stop();
        removeAllViews();
    }

    @Override
    public void attachToParent(ViewGroup parent, ViewGroup.LayoutParams params) {
        if (getParent() == null) {
            parent.addView(this, params);
        }
    }

    @Override
    public void detachFromParent(ViewGroup parent) {
        parent.removeView(this);
    }

    @Override
    public void addDanmu(final GunNewPower item, int line) {
        Bitmap bitmap = item.mBitmap != null ? item.mBitmap : item.bitmap;
        if (bitmap != null) {
            show(bitmap, line, item.uid, item.nickname);
        }
    }

    @Override
    public void addGunPowder(BitmapGunPowder powder, int line) {
        show(powder.bitmap, line, 0, powder.text == null ? null : powder.text.toString());
    }

    private void show(Bitmap bitmap, int line, final long uid, final String data) {
        if (line < 0 || line >= lines) {
            return;
        }
        final ImageView item = new ImageView(getContext());
        item.setImageBitmap(bitmap);
        if (clickListener != null) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onDanmuClick(uid, data);
                }
            });
        }
        int width = screenWidth > 0 ? screenWidth : Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
        LayoutParams params = new LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.topMargin = line * (bitmap.getHeight() + lineSpace);
        addView(item, params);
        ObjectAnimator move = ObjectAnimator.ofFloat(item, View.TRANSLATION_X, width, -bitmap.getWidth());
        move.setDuration(drawTime);
        move.setInterpolator(new LinearInterpolator());
        move.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(item);
            }
        });
        move.start();
        busyUntil[line] = System.currentTimeMillis() + drawTime * bitmap.getWidth() / Math.max(1, width + bitmap.getWidth());
    }
}
