/*
 * Precomputes three static point lists from a start point: two mirrored cubic Bezier curves and
 * one vertical line. It also offers random circle points and interpolation helpers. initPaths
 * fills each list only once per process, and the flags record this. Later calls leave existing
 * points untouched even if the start or end differs, and every caller shares the same lists.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.content.Context;
import android.graphics.PointF;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.Random;

public class LampPathHelper {

    private static Random random = new Random();
    /** 左曲线点集 */
    public static ArrayList<PointF> leftCurvePoints = new ArrayList<>();
    /** 右曲线点集 */
    public static ArrayList<PointF> rightCurvePoints = new ArrayList<>();
    /** 直线点集*/
    public static ArrayList<PointF> straightPoints = new ArrayList<>();
    
    private static boolean leftCurveBuilt = false;
    private static boolean rightCurveBuilt  = false;
    public static boolean straightBuilt = false;
    
    public static boolean pathsBuilt = false;
    
    /**
     * The two control points are absolute pixel positions, not offsets from startPoint. Only the
     * curve's ends come from the arguments.
     */
    public static void initPaths(PointF startPoint, PointF endPoint) {
        Context context  = AppConfig.getInstance().getAppContext();

        if (!rightCurveBuilt) {
            PointF p1 = new PointF(DensityUtil.dipToPx(45f, context), DensityUtil.dipToPx(190f, context));
            PointF p2 = new PointF(DensityUtil.dipToPx(-4f, context), DensityUtil.dipToPx(53f, context));
            float rightStep = 0.0f;
            for (int i = 0; i < 63; i++) {
                rightStep = rightStep + DensityUtil.dipToPx(2.4f, context);
                // The step grows by 2.4dp per point, so on the 63rd point t = 2*step/startPoint.y
                // equals 302.4dp/startPoint.y. The last point lands on endPoint only when
                // startPoint.y equals 302.4dp in pixels. A larger startPoint.y stops the curve
                // short of endPoint.
                float t = (rightStep * 2) / startPoint.y;
                PointF curvePoint = cubicBezier(t, startPoint, p1, p2, endPoint);
                rightCurvePoints.add(curvePoint);
            }
            rightCurveBuilt = true;
        }


        // Mirror of the right curve: the horizontal control values are swapped, which bends the
        // path the other way.
        if (!leftCurveBuilt) {
            PointF p1 = new PointF(DensityUtil.dipToPx(-4f, context), DensityUtil.dipToPx(190f, context));
            PointF p2 = new PointF(DensityUtil.dipToPx(45f, context), DensityUtil.dipToPx(53f, context));
            float leftStep = 0.0f;
            for (int i = 0; i < 63; i++) {
                leftStep = leftStep + DensityUtil.dipToPx(2.4f, context);
                float t = (leftStep * 2) / startPoint.y;
                PointF curvePoint = cubicBezier(t, startPoint, p1, p2, endPoint);
                leftCurvePoints.add(curvePoint);
            }
            leftCurveBuilt = true;
        }


        // Builds 27 points straight up from startPoint. Three 18dp steps reach 54dp, twelve 3dp
        // steps reach 90dp, and twelve 7.92dp steps reach 185.04dp. The spacing is wide, then
        // tight, then wide again.
        if (!straightBuilt) {
            float distance = 0.0f;
            for (int i = 0; i < 3; i++) {
                distance += DensityUtil.dipToPx(18f, context);
                PointF curvePoint = new PointF(startPoint.x, startPoint.y - distance);
                straightPoints.add(curvePoint);
            }

            for (int i = 0; i < 12; i++) {
                distance += DensityUtil.dipToPx(3f, context);
                PointF curvePoint = new PointF(startPoint.x, startPoint.y - distance);
                straightPoints.add(curvePoint);
            }

            for (int i = 0; i < 12; i++) {
                distance += DensityUtil.dipToPx(7.92f, context);
                PointF curvePoint = new PointF(startPoint.x, startPoint.y - distance);
                straightPoints.add(curvePoint);
            }
            
            straightBuilt = true;
        }
        pathsBuilt = true;
    }

    /**
     * Returns v or -v with equal chance.
     */
    private static float randomSign(float v) {
        return random.nextBoolean() ? v: 0 - v;
    }
    /**
     * 返回 圆上随机一点
     * @param cx
     * @param cy
     * @param radius 半径
     * @return 随机点
     */
    public static PointF randomPointOnCircle(float cx, float cy, float radius) {
        // The horizontal offset is uniform in [0, radius), and the vertical one follows from x² +
        // y² = r², so each result lies on the circle. Independent random signs pick the quadrant.
        float x = random.nextFloat() * radius;
        float y = (float) Math.sqrt(radius * radius - x * x);
        x = randomSign(x) + cx;
        y = randomSign(y) + cy;
        return new PointF(x, y);
    }

    /**
     * 描述: 三阶贝塞尔公式 绘制曲线
     * @param t  时间 0 <= t <= 1
     * @param p0  第1个点,也就是表示开始的点
     * @param p1  第2个点
     * @param p2  第3个点
     * @param p3  第4个点,也就是表示结束的点
     * @return 返回时间t对应的点
     */
    public static PointF cubicBezier(float t, PointF p0, PointF p1, PointF p2, PointF p3) {
        // Bernstein form: the weights (1-t)³, 3(1-t)²t, 3(1-t)t² and t³ sum to 1. t = 0 gives p0,
        // t = 1 gives p3, and t = 0.5 weights the four points 1/8, 3/8, 3/8, 1/8.
        float u = 1 - t;
        float tt = t * t;
        float uu = u * u;
        float uuu = uu * u;
        float ttt = tt * t;

        PointF result = new PointF(p0.x * uuu, uuu * p0.y);
        result.x += 3 * uu * t * p1.x;
        result.y += 3 * uu * t * p1.y;
        result.x += 3 * u * tt * p2.x;
        result.y += 3 * u * tt * p2.y;
        result.x += ttt * p3.x;
        result.y += ttt * p3.y;

        return result;
    }

    /**
     * 点组合计算法
     * @param t 时间
     * @param p0 点1
     * @param p1 点2
     * @return
     */
    public static PointF lerp(float t, PointF p0, PointF p1) {
        // Linear interpolation from p0 to p1. For example, t = 0.25 with p0 (0,0) and p1 (8,4)
        // gives (2,1).
        float u = 1 - t;
        PointF result = new PointF();
        result.x += u * p0.x;
        result.y += u * p0.y;
        result.x += t * p1.x;
        result.y += t * p1.y;

        return result;
    }
}
