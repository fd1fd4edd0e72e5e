/*
 * Base for drawable objects that hold a position and a non-antialiased Paint; both are
 * package-visible for the subclasses that implement draw.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public abstract class Sprite {
    PointF position;
    Paint paint;
    public Sprite() {
        this(new PointF(0f, 0f));
    }

    public Sprite(PointF position) {
        this.position = position;
        this.paint = new Paint();
        paint.setAntiAlias(false);
    }

    /**
     * 设置位置
     * @param p 位置
     */
    public void setPosition(PointF p) {
        // Stores the reference itself, so later changes to p move the sprite.
        this.position = p;
    }

    public PointF getPosition() {
        return position;
    }

    /**
     * 绘制
     * @param canvas
     */
    public abstract void draw(Canvas canvas);
}
