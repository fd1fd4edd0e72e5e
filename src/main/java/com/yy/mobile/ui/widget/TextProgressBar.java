package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its progress written on it as a percentage.
 */
public class TextProgressBar extends ProgressBar {

    private final Paint textPaint;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = percentPaint(context);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPercent(canvas, this, textPaint);
    }

    static Paint percentPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        return paint;
    }

    static void drawPercent(Canvas canvas, ProgressBar bar, Paint paint) {
        String text = (bar.getMax() > 0 ? bar.getProgress() * 100 / bar.getMax() : 0) + "%";
        float y = bar.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bar.getWidth() / 2f, y, paint);
    }
}
