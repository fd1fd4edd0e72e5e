package com.yy.mobile.ui.likelamp.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.List;

/**
 * One lamp on the atmosphere view. Each draw moves it a step along its path: type 0 the left curve, type 1 the
 * right curve, type 2 straight up (LampPathHelper's points), type 3 a straight line from its start to its end point.
 * It is drawn centred on its position.
 */
public class LampSprite extends Sprite {
    private static final int LINE_STEPS = 24;

    private final PointF startPoint;
    private PointF endPoint;
    private Bitmap bitmap;
    private int type;
    private int step;

    public LampSprite(PointF startPoint) {
        super(startPoint);
        this.startPoint = startPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void draw(Canvas canvas) {
        step++;
        if (type == 3) {
            if (endPoint != null) {
                setPosition(LampPathHelper.lerp(Math.min(1f, (float) step / LINE_STEPS), startPoint, endPoint));
            }
        } else {
            List<PointF> path = type == 0 ? LampPathHelper.leftCurvePoints
                    : type == 1 ? LampPathHelper.rightCurvePoints : LampPathHelper.straightPoints;
            if (!path.isEmpty()) {
                setPosition(path.get(Math.min(step, path.size()) - 1));
            }
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, position.x - bitmap.getWidth() / 2f, position.y - bitmap.getHeight() / 2f, paint);
        }
    }
}
