/*
 * Shrinks and fades each page in linear proportion to its distance from the centre. The centred
 * page is drawn at full size and opacity, and a page one full width away is drawn at scale 0.86
 * and alpha 0.5.
 */
package com.yy.mobile.ui.mobilelive.clipviewpager;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final float MAX_SCALE = 1.00f;
    public static final float MIN_SCALE = 0.86f;
    public static final float MIN_ALPHA = 0.5f;
    public static final float MAX_ALPHA = 1.00f;



    @Override
    public void transformPage(View view, float position) {
        // Clamping means pages more than one width away keep the minimum scale and alpha.
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        // Equals 1 minus the absolute position. For position -0.5 this gives 0.5, so the scale is
        // 0.86 + 0.5 × 0.14 = 0.93 and, below, the alpha is 0.5 + 0.5 × 0.5 = 0.75.
        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        float scaleValue = MIN_SCALE + tempScale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);

        float tempAlpha =  position < 0 ? 1 + position : 1 - position;
        float slopeAlpha = (MAX_ALPHA - MIN_ALPHA)/ 1;
        float alphaValue = MIN_ALPHA + tempAlpha * slopeAlpha;
        view.setAlpha(alphaValue);


        // On API levels below 19 the parent is asked to lay out again after each transform.
        if (Build.VERSION.SDK_INT < 19)view.getParent().requestLayout();


    }

}
