/*
 * Shows one still bitmap as an overlay texture on video, with the same scaling and placement as
 * the animated tag module. onStart builds the texture lazily and caches its id; onTextureChanged
 * and onStop delete it and set the id back to -1, so the next onStart rebuilds it for the current
 * size and orientation. Landscape offsets and orientation come afterwards through the chained
 * setters.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.dynamictags;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

public class DynamicTextureModule extends TextureBridge {

    private Bitmap bitmap;
    private int width;
    private int height;
    private float portraitXOffsetRatio;
    private float portraitYOffsetRatio;
    private float landscapeXOffsetRatio;
    private float landscapeYOffsetRatio;
    private boolean landscape;

    /**
     * -1 means no texture is built; onStart builds one only while it holds that value.
     */
    private int textureId = -1;

    /**
     * Landscape offsets are not taken here and stay 0 until their setters are called.
     */
    public DynamicTextureModule(Bitmap bitmap, int width, int height, float portraitXOffsetRatio, float portraitYOffsetRatio) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.portraitXOffsetRatio = portraitXOffsetRatio;
        this.portraitYOffsetRatio = portraitYOffsetRatio;
    }

    /**
     * Rescales the source bitmap on every rebuild by the shorter video side over 720, e.g. a
     * 1920x1080 video gives 1.5.
     */
    public void onStart() {
        if (textureId == -1) {
            //缩放
            float scaleRatio;
            if (height >= width) {
                scaleRatio = width / 720f;
            } else {
                scaleRatio = height / 720f;
            }
            Logger2.info(this, "scaleWidth = " + scaleRatio + "scaleHeight = " + scaleRatio);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRatio, scaleRatio);

            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (scaledBitmap != null) {
                textureId = loadBitmapTexture(scaledBitmap, width, height,
                        landscape ? landscapeXOffsetRatio : portraitXOffsetRatio,
                        landscape ? landscapeYOffsetRatio : portraitYOffsetRatio);
            }
        }
    }

    /**
     * Any id that is not positive, including 0, is reported as -1.
     */
    public int getTextureId() {
        Logger2.info(this, "getDynamicTextureId：" + textureId);
        return (textureId > 0) ? textureId : -1;
    }

    /**
     * Resetting to -1 lets a later onStart build the texture again.
     */
    public void onStop () {
        deleteTexture(textureId);
        textureId = -1;
    }

    /**
     * Only records the new size and orientation and drops the texture; the rebuild waits for the
     * next onStart.
     */
    @Override
    public void onTextureChanged(int width, int height, boolean isLandscape) {
        this.width = width;
        this.height = height;
        deleteTexture(this.textureId);
        this.textureId = -1;
        this.landscape = isLandscape;
    }

    /**
     * Same placement as in DynamicTagsModule: the centre sits at the offset ratios, and when the
     * video is cropped and cropping is not ignored, ratios below 0.5 are remapped past the visible
     * offset and ratios above 0.5 are shifted left by it.
     */
    public int loadBitmapTexture(@NonNull final Bitmap bitmap, int videoWidth, int videoHeight, float canvasXOffsetRatio, float canvasYOffsetRatio) {
        int scaleBitmapWidth = bitmap.getWidth();
        int scaleBitmapHeight = bitmap.getHeight();
        int beginX = (int) (videoWidth * canvasXOffsetRatio - scaleBitmapWidth / 2);
        if (ICoreManagerBase.getMediaCore().isVideoCropped()) {
            if (!ICoreManagerBase.getMediaCore().isCropIgnored()) {
                int offset = getVisibleXOffset(videoWidth, videoHeight);
                if (canvasXOffsetRatio < 0.5){
                    beginX = (int) ((videoWidth - offset) * canvasXOffsetRatio + offset - scaleBitmapWidth / 2);
                }
                if (canvasXOffsetRatio > 0.5){
                    beginX = beginX - offset;
                }
            }
        }

        return createTexture(bitmap, videoWidth, videoHeight, beginX, (int) (videoHeight * canvasYOffsetRatio - scaleBitmapHeight / 2));
    }


    /**
     * Takes effect at the next rebuild, and onTextureChanged overwrites it.
     */
    public DynamicTextureModule setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }
    public DynamicTextureModule setLandscapeXOffsetRatio(float landscapeXOffsetRatio) {
        this.landscapeXOffsetRatio = landscapeXOffsetRatio;
        return this;
    }

    public DynamicTextureModule setLandscapeYOffsetRatio(float landscapeYOffsetRatio) {
        this.landscapeYOffsetRatio = landscapeYOffsetRatio;
        return this;
    }

}
