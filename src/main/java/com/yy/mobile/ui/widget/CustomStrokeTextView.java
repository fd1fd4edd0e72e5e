/*
 * Draws an outlined copy of its own text underneath itself. It does this with a private TextView,
 * built from the same constructor arguments, that uses a STROKE paint. That copy mirrors this
 * view's text, layout params, measure specs and bounds, and it is drawn first, so the normal fill
 * lands on top of the outline.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomStrokeTextView extends TextView {

    private TextView strokeOverlay = null;
    private int charSize = 0;
    private int textSizePx = 0;

    public CustomStrokeTextView(Context context) {
        super(context);
        strokeOverlay = new TextView(context);
    }

    public CustomStrokeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        strokeOverlay = new TextView(context, attributeSet);
    }

    public CustomStrokeTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        strokeOverlay = new TextView(context, attributeSet, defStyle);
    }

    /**
     * Both views get the same text size so that the outline traces the fill. The gravity is copied
     * only here, so later setGravity calls reach only this view. r, g and b are the 0–255
     * components of the outline color.
     */
    public void setStroke(int textSizePx, int strokeWidth, int r, int g, int b) {
        this.textSizePx = textSizePx;
        setTextSize(textSizePx);
        TextPaint textPaint = strokeOverlay.getPaint();
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setStyle(Paint.Style.STROKE);
        strokeOverlay.setTextSize(textSizePx);
        strokeOverlay.setTextColor(Color.rgb(r, g, b));
        strokeOverlay.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeOverlay.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int duration, final int parameters) {
        CharSequence str = strokeOverlay.getText();
        // The overlay takes the text here and again in onDraw, since a view of fixed size is not
        // measured again when its text changes.
        if (str == null || !str.equals(getText())) {
            strokeOverlay.setText(getText());
            postInvalidate();
        }
        super.onMeasure(duration, parameters);
        // The overlay is measured with the same two specs, so its size matches this view.
        strokeOverlay.measure(duration, parameters);
    }

    @Override
    protected void onLayout(boolean x, int duration, int parameters, int location, int proportion) {
        super.onLayout(x, duration, parameters, location, proportion);
        // The overlay gets this view's own four coordinates, so both draw into the same bounds on
        // one canvas.
        strokeOverlay.layout(duration, parameters, location, proportion);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!getText().equals(strokeOverlay.getText())) {
            strokeOverlay.setText(getText());
        }
        // The order matters: the stroke is drawn first and super.onDraw paints the fill over it,
        // which leaves the outline visible around each glyph.
        strokeOverlay.draw(canvas);
        super.onDraw(canvas);
    }

    public void setCharSize(int charSize) {
        this.charSize = charSize;
    }
}
