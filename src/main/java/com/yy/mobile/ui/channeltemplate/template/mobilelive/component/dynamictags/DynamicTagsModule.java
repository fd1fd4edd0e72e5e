/*
 * Plays a list of bitmaps as an animated overlay texture on video. Frames are scaled once up
 * front; each onStart call then advances at most one frame once the minimum interval has passed,
 * uploading that frame's texture the first time it is reached and caching the ids in frame order.
 * getTextureId gives the current frame's id to the caller until the repeat limit is hit, and
 * onStop or a texture change deletes every uploaded texture.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.dynamictags;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class DynamicTagsModule extends TextureBridge {
    public final static String TAG = "MobileLiveDynamicTagsMoudle";

    private DynamicTagsInfo tagsInfo;
    //缩放过后的标签动画图片
    private List<Bitmap> scaledBitmaps;
    /**
     * Texture ids in frame order; frame n's id exists only once onStart has reached frame n, so
     * the list grows by one per new frame on the first pass and is reused on later passes. Null
     * means nothing is uploaded.
     */
    private List<Integer> textureIds;
    /**
     * Full passes completed; neither onStop nor onTextureChanged resets it, so a finished
     * animation stays finished.
     */
    private int repeatCount = 0;
    private int frameIndex;
    private long lastFrameTime;

    /**
     * Called at most once, from getTextureId, when the repeat limit is reached; the module then
     * drops its reference.
     */
    public interface AnimationListener {
        void onRepeatFinished();
    }
    private AnimationListener listener;

    public DynamicTagsModule(DynamicTagsInfo dynamicTagsInfo, AnimationListener listener) {
        this.tagsInfo = dynamicTagsInfo;
        this.listener = listener;
        this.frameIndex = 0;
        this.lastFrameTime = 0;
        generateBitmaps();
    }

    /**
     * Returns at once after the limit is reached. With no cached list it only uploads the current
     * frame; otherwise, when the current frame's texture exists and more than
     * animationShortestTime ms have passed, it moves on one frame and uploads it if new. Example:
     * 3 frames and a repeat count of 2 run 0,1,2,0,1,2,0, and the second wrap to 0 ends playback.
     */
    public void onStart() {
        if (tagsInfo.animationRepeatCount != -1 && repeatCount >= tagsInfo.animationRepeatCount) {
            return;
        }
        if (textureIds == null) {
            if (scaledBitmaps != null && scaledBitmaps.size() > 0) {
                textureIds = new ArrayList<>();
                if (shouldGenerateTexture()) {
                    textureIds.add(loadBitmapTexture(scaledBitmaps.get(frameIndex), tagsInfo.width, tagsInfo.height,
                            tagsInfo.landscape ? tagsInfo.landscapeXOffsetRatio : tagsInfo.portraitXOffsetRatio,
                            tagsInfo.landscape ? tagsInfo.landscapeYOffsetRatio : tagsInfo.portraitYOffsetRatio));
                }
            }
        } else {
            if (textureIds.size() > frameIndex && (System.currentTimeMillis() - lastFrameTime > tagsInfo.animationShortestTime)) {
                lastFrameTime = System.currentTimeMillis();
                frameIndex = (frameIndex + 1) % scaledBitmaps.size();
                if (frameIndex == 0) {
                    repeatCount++;
                }
                if (shouldGenerateTexture()) {
                    textureIds.add(loadBitmapTexture(scaledBitmaps.get(frameIndex), tagsInfo.width, tagsInfo.height,
                            tagsInfo.landscape ? tagsInfo.landscapeXOffsetRatio : tagsInfo.portraitXOffsetRatio,
                            tagsInfo.landscape ? tagsInfo.landscapeYOffsetRatio : tagsInfo.portraitYOffsetRatio));
                }
            }
        }
    }

    /**
     * Returns -1 once the limit is reached, firing the listener the first time, and also -1 when
     * the current frame has no texture yet or its id is not positive.
     */
    public int getTextureId() {
        if (tagsInfo.animationRepeatCount != -1 && repeatCount >= tagsInfo.animationRepeatCount) {
            if (listener != null) {
                listener.onRepeatFinished();
                listener = null;
            }
            return -1;
        } else {
            return textureIds != null && textureIds.size() > frameIndex && textureIds.get(frameIndex) > 0 ? textureIds.get(frameIndex) : -1;
        }
    }

    /**
     * Frees every uploaded texture and rewinds to frame 0, so the next onStart uploads frame 0
     * again; repeatCount is kept.
     */
    public void onStop () {
        if (textureIds != null) {
            for (Integer textureId : textureIds) {
                deleteTexture(textureId);
            }
        }
        textureIds = null;
        frameIndex = 0;
        lastFrameTime = 0;
    }

    /**
     * True when the current frame has a bitmap and its texture is not uploaded yet, which holds
     * because ids are appended in frame order.
     */
    private boolean shouldGenerateTexture() {
        return (scaledBitmaps.size() > frameIndex) && textureIds != null && frameIndex >= textureIds.size();
    }


    /**
     * Rescales the frames for the new size and drops all textures, so onStart re-uploads from
     * frame 0 with the new orientation's offsets.
     */
    @Override
    public void onTextureChanged(int width, int height, boolean isLandscape) {
        tagsInfo.width = width;
        tagsInfo.height = height;
        frameIndex = 0;
        generateBitmaps();
        if (textureIds != null) {
            for (Integer textureId : textureIds) {
                deleteTexture(textureId);
            }
        }
        textureIds = null;
        tagsInfo.setLandscape(isLandscape);
    }

    /**
     * Scales each source frame by the shorter video side over 720; e.g. a 1080x1920 video gives
     * 1.5, so a 100x40 frame becomes 150x60.
     */
    private void generateBitmaps(){
        float scaleRatio;
        if (tagsInfo.height >= tagsInfo.width) {
            scaleRatio = tagsInfo.width / 720f;
        } else {
            scaleRatio = tagsInfo.height / 720f;
        }
        Logger2.info(TAG, "scaleWidth = " + scaleRatio + "scaleHeight = " + scaleRatio);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        scaledBitmaps = new ArrayList<>();
        for (int i = 0; i < tagsInfo.bitmaps.size(); i++) {
            Bitmap scaledBitmap = tagsInfo.bitmaps.get(i);
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            scaledBitmaps.add(scaledBitmap);
        }
        Logger2.info(TAG, "genarateBitmaps mBitmaps.size =" + scaledBitmaps.size() + " mOriginalBitmaps.size" + tagsInfo.bitmaps.size());
    }

    /**
     * Centres the bitmap at the offset ratios of the video size: 720 wide, ratio 0.25 and a
     * 100-pixel bitmap give beginX 180-50=130. When the video is cropped and cropping is not
     * ignored, a left-half ratio is mapped into the span past the visible offset and a right-half
     * ratio is shifted left by it; with offset 60, ratio 0.25 gives 165+60-50=175, ratio 0.75
     * gives 490-60=430, and exactly 0.5 is left alone.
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
}
