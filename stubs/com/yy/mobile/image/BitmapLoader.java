// Stand-in for the host app's bitmap file decoder.
package com.yy.mobile.image;

import android.graphics.Bitmap;

import com.yy.mobile.imageloader.BitmapDrawables;

public class BitmapLoader {

    public static Bitmap decodeFile(String path, ImageOptions options) {
        return BitmapDrawables.decodeBitmap(path, options, false);
    }
}
