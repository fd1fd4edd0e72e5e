/*
 * Fills a band whose two short ends have semicircular notches cut inward, with the notch radius
 * set to half the short side. In portrait the notches sit on the left and right edges. In
 * landscape they sit on the top and bottom edges. The path is rebuilt on every draw from the
 * current size and filled with one colour.
 */
package com.yy.mobile.ui.gift.guid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TrackView extends View {

    Path path = new Path();
    RectF endArcRect = new RectF();
    RectF startArcRect = new RectF();
    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    boolean landscape;
    int arcRadius;
    int color;

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillPaint.setStyle(Paint.Style.FILL);
        // The default fill is a translucent yellow, and setColor replaces it and redraws.
        color = 0x33ffdd00;
        fillPaint.setColor(color);
        landscape = false;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so size changes need no extra handling.
        path.reset();
        path.moveTo(0, 0);
        // Landscape example for 40 × 200: the radius is 20, and the top notch dips to y = 20 while
        // the bottom notch rises to y = 180 at mid-width.
        if (landscape) {
            arcRadius = getWidth() / 2;
            startArcRect.left = 0;
            startArcRect.top = -arcRadius;
            startArcRect.right = getWidth();
            startArcRect.bottom = arcRadius;
            path.arcTo(startArcRect, 180, -180);
            path.lineTo(getWidth(), getHeight());

            endArcRect.left = 0;
            endArcRect.right = getWidth();
            endArcRect.top = getHeight() - arcRadius;
            endArcRect.bottom = getHeight() + arcRadius;
            path.arcTo(endArcRect, 0, -180);
            path.lineTo(0, 0);
        } else {
            // Portrait example for 200 × 40: the radius is 20, and the right notch reaches x = 180
            // while the left notch reaches x = 20 at mid-height. The negative sweeps trace both
            // arcs counter-clockwise on screen, so they curve into the shape.
            path.lineTo(getWidth(), 0);
            arcRadius = getHeight() / 2;
            startArcRect.left = getWidth() - arcRadius;
            startArcRect.top = 0;
            startArcRect.right = getWidth() + arcRadius;
            startArcRect.bottom = getHeight();
            path.arcTo(startArcRect, 270, -180);
            path.lineTo(0, getHeight());

            endArcRect.left = -arcRadius;
            endArcRect.right = arcRadius;
            endArcRect.top = 0;
            endArcRect.bottom = getHeight();
            path.arcTo(endArcRect, 90, -180);
        }

        canvas.drawPath(path, fillPaint);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }
}
