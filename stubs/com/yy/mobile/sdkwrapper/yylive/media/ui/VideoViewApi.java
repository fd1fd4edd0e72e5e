// Stand-in for the media SDK's video view.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

import android.graphics.Bitmap;

public interface VideoViewApi {

    /** The last frame shown, or null when none was. */
    Bitmap getScreenshot();
}
