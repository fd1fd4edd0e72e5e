/*
 * A button-like frame that shows a main label and, while counting, a second label with the seconds
 * left followed by a unit. startCountDown sets the count and shows the count label, and
 * updateCountText schedules countDownRunnable one second later. Each tick decrements the count and
 * either reschedules or calls stopCountDown. stopCountDown hides the count label, restores the
 * main label and tells the listener. Styling comes from XML attributes or from setters that each
 * target one label.
 */
package com.yy.mobile.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.ImageManager;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.transform.ImageTransform;

public class CountDownButton extends FrameLayout {
    private int remainingSeconds;
    private String timeUnit = "s";
    private CountDownListener countDownListener;
    /**
     * Example: startCountDown(3) shows "3s". After one second the count is 2 and "2s" shows, then
     * "1s", and on the third tick the count reaches 0 and stopCountDown runs. A start value of 0
     * or less is shown once, and the countdown ends on the first tick.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds > 0) {
                updateCountText();
            } else {
                stopCountDown();
            }
        }
    };
    private TextView mainText;
    private TextView elapseText;
    private boolean hideMainTextOnCount = false;

    public CountDownButton(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public CountDownButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }


    public CountDownButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountDownButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                           @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped when the view leaves the window. stopCountDown is not called,
        // so the listener gets no finish callback and the labels stay as they were.
        removeCallbacks(countDownRunnable);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.view_time_count_down, this);

        mainText = (TextView) findViewById(R.id.tv_base);
        elapseText = (TextView) findViewById(R.id.tv_elapse);

        // getIndexCount visits only the attributes actually given, so any attribute left unset
        // keeps its value from the inflated layout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton);
        final int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            // attr is an index into R.styleable.CountDownButton
            switch (attr) {
                case 0:
                    //noinspection deprecation
                    mainText.setBackgroundDrawable(a.getDrawable(attr));
                    break;
                case 1:
                    mainText.setText(a.getText(attr));
                    break;
                case 2:
                    mainText.setTextColor(a.getColor(attr, 0));
                    break;
                case 3:
                    int textSize = a.getDimensionPixelSize(attr, 0);
                    // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to
                    // keep it from being scaled a second time.
                    mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    break;
                case 4:
                    //noinspection deprecation
                    elapseText.setBackgroundDrawable(a.getDrawable(attr));
                    break;
                case 5:
                    elapseText.setTextColor(a.getColor(attr, 0));
                    break;
                case 6:
                    int countSize = a.getDimensionPixelSize(attr, 0);
                    elapseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
                    break;
                case 7:
                    // When true, startCountDown sets the main label to GONE while the count shows.
                    hideMainTextOnCount = a.getBoolean(attr, false);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is returned for reuse, so this must come after the last read.
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both labels follow the frame's enabled state, so state-based colors and backgrounds
        // change together.
        mainText.setEnabled(enabled);
        elapseText.setEnabled(enabled);
    }

    public void setCountDownTextColor(int color) {
        elapseText.setTextColor(color);
    }

    public void setCountDownBackground(int color) {
        elapseText.setBackgroundColor(color);
    }

    public void setCountDownBackgroundResource(int resId) {
        elapseText.setBackgroundResource(resId);
    }

    public void setMainTextColor(int color) {
        mainText.setTextColor(color);
    }

    public void setMainBackground(int color) {
        mainText.setBackgroundColor(color);
    }

    public void setMainBackgroundResource(int resId) {
        mainText.setBackgroundResource(resId);
    }

    public void loadBackgroundImage(String url, ImageTransform... Optttransform) {
        // The bitmap is requested at the image config's default size. On failure nothing happens,
        // and the main label keeps its current background.
        int defaultWidth = ImageManager.getInstance().getImageConfig().getDefaultWidth();
        int defaultHeight = ImageManager.getInstance().getImageConfig().getDefaultHeight();
        ImageLoader.loadBitmap(getContext(), url,
                new ImageLoader.BitmapLoadListener() {

                    @Override
                    public void onLoadSuccess(Bitmap loadedBitmap) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(loadedBitmap);

                        //noinspection deprecation
                        mainText.setBackgroundDrawable(bitmapDrawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e) {

                    }

                },
                defaultWidth, defaultHeight, false, Optttransform);
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setCountDownListener(CountDownListener listener) {
        this.countDownListener = listener;
    }

    public void startCountDown(int seconds) {
        // Removing any pending tick first keeps a restart from running two chains that would each
        // decrement the count.
        removeCallbacks(countDownRunnable);

        remainingSeconds = seconds;
        elapseText.setVisibility(View.VISIBLE);
        mainText.setVisibility(hideMainTextOnCount ? View.GONE : View.VISIBLE);
        // updateCountText both shows the first value and schedules the first tick, so the listener
        // is told only after the countdown is already running.
        updateCountText();
        if (countDownListener != null) {
            countDownListener.onCountDownStart(this);
        }
    }

    public void stopCountDown() {
        // This can be called when no countdown is running. It still resets both labels and calls
        // onCountDownFinish.
        removeCallbacks(countDownRunnable);

        elapseText.setVisibility(View.GONE);
        mainText.setVisibility(View.VISIBLE);
        if (countDownListener != null) {
            countDownListener.onCountDownFinish(this);
        }
    }

    private void updateCountText() {
        // A changed timeUnit shows from the next text update onward.
        String text = String.valueOf(remainingSeconds) + timeUnit;
        elapseText.setText(text);
        // Every update schedules the next tick, so ticks continue exactly as long as
        // remainingSeconds stays above zero.
        postDelayed(countDownRunnable, 1000);
    }


    public interface CountDownListener {
        void onCountDownStart(CountDownButton button);

        void onCountDownFinish(CountDownButton button);
    }
}
