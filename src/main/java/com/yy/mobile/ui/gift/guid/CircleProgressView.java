/*
 * Draws a circular progress badge with a black outer ring, a yellow disc dimmed by a translucent
 * dark disc, and a yellow arc that grows clockwise from 12 o'clock. setProgress clamps the value
 * to 0–100 and redraws, and onDraw derives every size from the view width and the dp widths fixed
 * in init.
 */
package com.yy.mobile.ui.gift.guid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.yy.mobile.ui.utils.DensityUtil;

public class CircleProgressView extends View{
    Paint paint;
    int ringWidth;
    int shadowWidth;
    int progressWidth;
    RectF arcRect;

    public CircleProgressView(Context context) {
        this(context,null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Widths are given in dp and converted once. At density 2, the ring is 8 px, the shadow 4
        // px and the progress stroke 6 px.
        ringWidth = DensityUtil.dip2px(context,4);
        shadowWidth = DensityUtil.dip2px(context,2);
        progressWidth = DensityUtil.dip2px(context,3);
        arcRect = new RectF();
    }

    int progress = 0;
    /**
     * Out-of-range values are clamped: -5 becomes 0 and 150 becomes 100.
     */
    public void setProgress(@IntRange(from = 0,to = 100) int progress) {
        if(progress < 0){
            progress = 0;
        }
        this.progress = (progress <= 100) ? progress : 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the width sizes the drawing, so the height is ignored and the circle fits a square
        // view.
        int measuredSize = getWidth();
        int r = measuredSize/2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        paint.setStrokeWidth(ringWidth);
        // A stroke is centred on its path, so radius r - ringWidth/2 makes the ring cover exactly
        // r - ringWidth to r.
        canvas.drawCircle(r,r,r - ringWidth/2,paint);

        paint.setColor(0xffffdd00);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(r,r,r - ringWidth,paint);

        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);
        // The dark disc is shadowWidth/2 smaller than the yellow fill, leaving a thin yellow band
        // inside the black ring.
        canvas.drawCircle(r,r,r - ringWidth - shadowWidth/2,paint);

        paint.setColor(0xffffdd00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressWidth);
        // At density 2, the padding is (8 + 4) / 2 = 6 px, and the 6 px arc stroke spans 3 to 9 px
        // from the edge.
        int padding = (ringWidth + shadowWidth)/2;
        arcRect.set(padding,padding,measuredSize - padding,measuredSize - padding);
        // The float cast keeps the fraction: progress 25 gives 0.25 * 360 = 90°, a quarter turn,
        // where integer division would give 0.
        float sweepAngle = (float)progress/100 * 360;
        canvas.drawArc(arcRect,-90,sweepAngle,false,paint);
    }
}
