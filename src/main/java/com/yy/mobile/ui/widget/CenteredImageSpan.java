package com.yy.mobile.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in text, centred on the line's text, with room left and right of it; offset moves it down.
 */
public class CenteredImageSpan extends ImageSpan {

    public float offset;
    private final float leftMargin;
    private final float rightMargin;

    public CenteredImageSpan(Drawable drawable, float verticalAlignment) {
        this(drawable, verticalAlignment, 0, 0);
    }

    /** With room only on its right, before the text that follows. */
    public CenteredImageSpan(Drawable drawable, float verticalAlignment, float rightMargin) {
        this(drawable, verticalAlignment, 0, rightMargin);
    }

    public CenteredImageSpan(Drawable drawable, float verticalAlignment, float leftMargin, float rightMargin) {
        super(drawable, (int) verticalAlignment);
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    public CenteredImageSpan(Drawable drawable, String source) {
        super(drawable, source);
        this.leftMargin = 0;
        this.rightMargin = 0;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            int fontHeight = font.descent - font.ascent;
            int half = rect.height() / 2;
            int center = font.ascent + fontHeight / 2;
            fm.ascent = Math.min(font.ascent, center - half);
            fm.descent = Math.max(font.descent, center + half);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return Math.round(leftMargin + rect.right + rightMargin);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        float transY = y + (font.descent + font.ascent) / 2f - drawable.getBounds().height() / 2f + offset;
        canvas.save();
        canvas.translate(x + leftMargin, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
