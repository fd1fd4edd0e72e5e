// Stand-in for the media SDK's camera preview view: a plain view, no camera is opened.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class LivePreviewView extends View implements VideoViewApi {

    public LivePreviewView(Context context) {
        super(context);
    }

    public int getPreviewWidth() {
        return getWidth();
    }

    public int getPreviewHeight() {
        return getHeight();
    }

    @Override
    public Bitmap getScreenshot() {
        return null;
    }
}
