package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A guide overlay: a colour over the whole view but for a clear rectangle.
 */
public class PartTransparentView extends View {

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.argb(0x99, 0, 0, 0);
    private Rect transparentRect;

    public PartTransparentView(Context context) {
        this(context, null);
    }

    public PartTransparentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setTransparentRect(Rect rect) {
        this.transparentRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
        if (transparentRect != null) {
            canvas.drawRect(transparentRect, clearPaint);
        }
    }
}
