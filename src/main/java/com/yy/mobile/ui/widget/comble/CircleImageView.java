package com.yy.mobile.ui.widget.comble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.yy.mobile.image.RecycleImageView;

/**
 * The combo button's back: its image with a countdown ring around it. The ring's share of the circle is
 * {@link #remainingTicks} out of {@link #TOTAL_TICKS}, and the tail image rides on the ring's end; the owner counts
 * the ticks down and redraws.
 */
public class CircleImageView extends RecycleImageView {

    public static final int TOTAL_TICKS = 13;

    public int remainingTicks = TOTAL_TICKS;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private Drawable tail;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.rgb(255, 196, 0));
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /** The image drawn at the moving end of the ring. */
    public void setTail(int drawableRes) {
        tail = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int ticks = Math.max(0, Math.min(TOTAL_TICKS, remainingTicks));
        if (ticks == 0) {
            return;
        }
        float tailSize = tail == null ? 0 : Math.min(getWidth(), getHeight()) / 5f;
        float inset = Math.max(ringPaint.getStrokeWidth(), tailSize) / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = 360f * ticks / TOTAL_TICKS;
        canvas.drawArc(ringBounds, -90, sweep, false, ringPaint);
        if (tail != null) {
            double end = Math.toRadians(-90 + sweep);
            float x = (float) (ringBounds.centerX() + ringBounds.width() / 2 * Math.cos(end));
            float y = (float) (ringBounds.centerY() + ringBounds.height() / 2 * Math.sin(end));
            tail.setBounds((int) (x - tailSize / 2), (int) (y - tailSize / 2), (int) (x + tailSize / 2),
                    (int) (y + tailSize / 2));
            tail.draw(canvas);
        }
    }
}
