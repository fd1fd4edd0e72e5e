// Stand-in for the host app's speech-bubble layout: its content in a rounded bubble with an arrow on one side.
package com.yy.mobile.ui.widget.bubblelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ArrowDirection direction = ArrowDirection.BOTTOM;
    private float cornersRadius;
    private float arrowWidth;
    private float arrowHeight;
    /** From the start of the arrow's side to the arrow's middle. */
    private float arrowPosition;
    private final int[] padding = new int[4];

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.argb(0xcc, 0, 0, 0));
        float density = getResources().getDisplayMetrics().density;
        cornersRadius = 8 * density;
        arrowWidth = 12 * density;
        arrowHeight = 6 * density;
        arrowPosition = 24 * density;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setArrowDirection(int value) {
        direction = ArrowDirection.fromValue(value);
        applyPadding();
    }

    public void setArrowPosition(int position) {
        arrowPosition = position;
        invalidate();
    }

    public void setArrowSize(int width, int height) {
        arrowWidth = width;
        arrowHeight = height;
        applyPadding();
    }

    public void setCornersRadius(int radius) {
        cornersRadius = radius;
        invalidate();
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The arrow's room is kept on top of the padding given. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        applyPadding();
    }

    private void applyPadding() {
        if (direction == null) {
            return;
        }
        int arrow = (int) arrowHeight;
        super.setPadding(padding[0] + (direction == ArrowDirection.LEFT ? arrow : 0),
                padding[1] + (direction == ArrowDirection.TOP ? arrow : 0),
                padding[2] + (direction == ArrowDirection.RIGHT ? arrow : 0),
                padding[3] + (direction == ArrowDirection.BOTTOM ? arrow : 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF body = new RectF(direction == ArrowDirection.LEFT ? arrowHeight : 0, direction == ArrowDirection.TOP ? arrowHeight : 0,
                getWidth() - (direction == ArrowDirection.RIGHT ? arrowHeight : 0),
                getHeight() - (direction == ArrowDirection.BOTTOM ? arrowHeight : 0));
        path.reset();
        path.addRoundRect(body, cornersRadius, cornersRadius, Path.Direction.CW);
        float half = arrowWidth / 2;
        switch (direction) {
            case TOP:
                path.moveTo(arrowPosition - half, body.top);
                path.lineTo(arrowPosition, 0);
                path.lineTo(arrowPosition + half, body.top);
                break;
            case BOTTOM:
                path.moveTo(arrowPosition - half, body.bottom);
                path.lineTo(arrowPosition, getHeight());
                path.lineTo(arrowPosition + half, body.bottom);
                break;
            case LEFT:
                path.moveTo(body.left, arrowPosition - half);
                path.lineTo(0, arrowPosition);
                path.lineTo(body.left, arrowPosition + half);
                break;
            default:
                path.moveTo(body.right, arrowPosition - half);
                path.lineTo(getWidth(), arrowPosition);
                path.lineTo(body.right, arrowPosition + half);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    public int getArrowHeight() {
        return (int) arrowHeight;
    }
}
