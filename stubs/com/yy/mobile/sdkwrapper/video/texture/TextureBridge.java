// Stand-in for the host SDK's TextureBridge: a picture laid over the camera video. No GL context is made; each
// uploaded bitmap gets an id and is kept until deleted.
package com.yy.mobile.sdkwrapper.video.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;

public class TextureBridge {
    private static int nextTextureId = 1;
    private final SparseArray<Bitmap> textures = new SparseArray<>();

    /** Uploads the bitmap to draw at (x, y) of a video of the given size; returns its texture id (above 0). */
    protected int createTexture(Bitmap bitmap, int videoWidth, int videoHeight, int x, int y) {
        int textureId;
        synchronized (TextureBridge.class) {
            textureId = nextTextureId++;
        }
        textures.put(textureId, bitmap);
        return textureId;
    }

    protected void deleteTexture(int textureId) {
        textures.remove(textureId);
    }

    /** The width cut from each side of the video when it fills the screen's shape, 0 when none is cut. */
    protected int getVisibleXOffset(int videoWidth, int videoHeight) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        if (metrics.heightPixels <= 0) {
            return 0;
        }
        int visibleWidth = (int) ((long) videoHeight * metrics.widthPixels / metrics.heightPixels);
        return Math.max(0, (videoWidth - visibleWidth) / 2);
    }

    /** The video's size or orientation changed; textures made for the old one are to be made again. */
    public void onTextureChanged(int width, int height, boolean isLandscape) {
    }
}
