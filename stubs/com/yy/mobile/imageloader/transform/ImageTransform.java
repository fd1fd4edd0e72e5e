// Stand-in for the host app's image transform: changes a loaded bitmap before it is shown.
package com.yy.mobile.imageloader.transform;

import android.graphics.Bitmap;

public interface ImageTransform {

    Bitmap transform(Bitmap source);

    /** Tells transforms apart in the loader's caches. */
    String getId();
}
