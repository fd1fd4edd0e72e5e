// Stand-in for the host app's bitmap helper: scaled copies of a bitmap.
package com.yy.mobile.util;

import android.graphics.Bitmap;

public class BitmapUtil {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** A copy scale times the size of the original. */
    public static Bitmap resizeBitmap(Bitmap bitmap, float scale) {
        return bitmap == null ? null
                : scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }
}
