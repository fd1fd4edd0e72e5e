package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A progress bar for display with its progress written on it as a percentage.
 */
public class TextSeekBar extends SeekBar {

    private final Paint textPaint;

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = TextProgressBar.percentPaint(context);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextProgressBar.drawPercent(canvas, this, textPaint);
    }
}
