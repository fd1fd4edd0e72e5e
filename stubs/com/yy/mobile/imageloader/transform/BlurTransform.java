// Stand-in for the host app's blur transform: blurs a loaded bitmap with the given radius.
package com.yy.mobile.imageloader.transform;

import android.graphics.Bitmap;

import com.yy.mobile.stackblur.NativeBlurProcess;

public class BlurTransform implements ImageTransform {

    private final float radius;

    public BlurTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return NativeBlurProcess.blur(source, radius, false);
    }

    @Override
    public String getId() {
        return "BlurTransform(" + radius + ")";
    }
}
