/*
 * Computes one cached mask size and two bottom margin ratios from the screen size of the first
 * Activity passed in. Later calls return the same values whatever context they get.
 */
package com.garvato.core.media;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

/**
 * 双路摄像头的蒙版计算
 */

public class DualCameraMaskInfo {
    private static DualCameraMaskInfo INSTANCE = null;
    /** 蒙板的比例 */
    public static final float MASK_RATIO = 0.66f;
    //底部比例
    public float bottomRatio1;
    public float bottomRatio2;
    //蒙板宽度和高度
    public int widthPx;
    public int heightPx;

    public static DualCameraMaskInfo getInstance(Context context) {
        // The context must be an Activity because of the cast. For example, on a 1080x1920 screen
        // heightPx=(int)(1920*0.66/2)=633 and widthPx=(int)(1080*0.66/2)=356.
        if (INSTANCE == null) {
            INSTANCE = new DualCameraMaskInfo();
            final DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // line is the longer screen side and line2 the shorter one, so the result does not
            // depend on the current orientation.
            float line= metrics.widthPixels < metrics.heightPixels ?  metrics.heightPixels  :  metrics.widthPixels;
            float line2= metrics.widthPixels < metrics.heightPixels ?  metrics.widthPixels  :  metrics.heightPixels;
            INSTANCE.heightPx  = (int)(line*MASK_RATIO/2 );
            INSTANCE.widthPx  = (int)(line2 *MASK_RATIO/2 );

            // 60dp as a fraction of half the long side, rounded to two places. For example, 180px
            // on 1920 gives 0.1875, which rounds to 0.19.
            float temp1 = DensityUtil.dipToPx(context, 60);
            temp1 = temp1 / line;
            temp1 *= 2;
            //保留两位小数
            INSTANCE.bottomRatio1 = Math.round(temp1*100f)/100f;

            float temp2 = DensityUtil.dipToPx(context, 60);
            temp2 = temp2 / line2;
            temp2 *= 2;
            //保留两位小数
            INSTANCE.bottomRatio2 = Math.round(temp2*100f)/100f;

            Logger2.info("DualMaskInfo", INSTANCE.toString());
        }
        return INSTANCE;
    }


    @Override
    public String toString() {
        return "DualCameraMaskInfo{" +
                "bottomRatio1=" + bottomRatio1 +
                ", bottomRatio2=" + bottomRatio2 +
                ", widthPx=" + widthPx +
                ", heightPx=" + heightPx +
                '}';
    }
}
