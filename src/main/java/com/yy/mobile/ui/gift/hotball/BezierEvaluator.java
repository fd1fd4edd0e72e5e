package com.yy.mobile.ui.gift.hotball;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Moves a point along the quadratic Bezier curve from the start value to the end value, bent
 * towards the control point given at construction.
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {

    private final PointF controlPoint;

    public BezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        float u = 1 - t;
        return new PointF(u * u * start.x + 2 * t * u * controlPoint.x + t * t * end.x,
                u * u * start.y + 2 * t * u * controlPoint.y + t * t * end.y);
    }
}
