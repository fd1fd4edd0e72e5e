/*
 * Carries the frames, target size, placement and playback settings of one animated tag; the fields
 * are public and each setter returns this, so values can be chained after construction.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.dynamictags;

import android.graphics.Bitmap;

import java.util.List;

public class DynamicTagsInfo {
    public List<Bitmap> bitmaps;
    /**
     * Width and height of the video the tag is drawn on; the module scales frames by the shorter
     * side over 720, positions them against these, and overwrites them when the texture size
     * changes.
     */
    public int width;
    public int height;
    /**
     * Portrait centre of the tag as fractions of the video width and height, e.g. 0.25 on a
     * 720-wide video puts the centre at x 180.
     */
    public float portraitXOffsetRatio;
    public float portraitYOffsetRatio;
    //横屏直播的坐标偏移百分比
    public float landscapeXOffsetRatio;
    public float landscapeYOffsetRatio;
    //播放次数
    public int animationRepeatCount ;
    //每帧之间的最短间隔，毫秒
    public int animationShortestTime;
    //是否是横屏
    public boolean landscape;

    public DynamicTagsInfo setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        return this;
    }
    public DynamicTagsInfo setWidth(int width) {
        this.width = width;
        return this;
    }
    public DynamicTagsInfo setHeight(int height) {
        this.height = height;
        return this;
    }
    public DynamicTagsInfo setPortraitXOffsetRatio(float portraitXOffsetRatio) {
        this.portraitXOffsetRatio = portraitXOffsetRatio;
        return this;
    }
    public DynamicTagsInfo setPortraitYOffsetRatio(float portraitYOffsetRatio) {
        this.portraitYOffsetRatio = portraitYOffsetRatio;
        return this;
    }
    public DynamicTagsInfo setLandscapeXOffsetRatio(float landscapeXOffsetRatio) {
        this.landscapeXOffsetRatio = landscapeXOffsetRatio;
        return this;
    }
    public DynamicTagsInfo setLandscapeYOffsetRatio(float landscapeYOffsetRatio) {
        this.landscapeYOffsetRatio = landscapeYOffsetRatio;
        return this;
    }
    /**
     * The module treats -1 as endless looping; any other value stops playback after that many full
     * passes over the frames.
     */
    public DynamicTagsInfo setAnimationRepeatCount(int animationRepeatCount) {
        this.animationRepeatCount = animationRepeatCount;
        return this;
    }
    /**
     * Minimum gap, in milliseconds, before the module moves to the next frame.
     */
    public DynamicTagsInfo setAnimationShortestTime(int animationShortestTime) {
        this.animationShortestTime = animationShortestTime;
        return this;
    }

    /**
     * Selects which pair of offset ratios the module uses; the module also sets it each time the
     * texture changes.
     */
    public DynamicTagsInfo setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    /**
     * Sets every field except landscape, which stays false until setLandscape is called.
     */
    public DynamicTagsInfo(List<Bitmap> bitmaps, int width, int height, float portraitXOffsetRatio, float portraitYOffsetRatio, float landscapeXOffsetRatio, float landscapeYOffsetRatio, int animationRepeatCount, int animationShortestTime) {
        this.bitmaps = bitmaps;
        this.width = width;
        this.height = height;
        this.portraitXOffsetRatio = portraitXOffsetRatio;
        this.portraitYOffsetRatio = portraitYOffsetRatio;
        this.landscapeXOffsetRatio = landscapeXOffsetRatio;
        this.landscapeYOffsetRatio = landscapeYOffsetRatio;
        this.animationRepeatCount = animationRepeatCount;
        this.animationShortestTime = animationShortestTime;
    }
    /**
     * Lists every field except landscape.
     */
    @Override
    public String toString() {
        return "DynamicTagsInfo{" +
                "mBitmaps=" + bitmaps +
                ", mWidth=" + width +
                ", mHight=" + height +
                ", mPortraitXOffsetRatio=" + portraitXOffsetRatio +
                ", mPortraitYOffsetRatio=" + portraitYOffsetRatio +
                ", mLandScapeXOffsetRatio=" + landscapeXOffsetRatio +
                ", mLancScapeYOffsetRatio=" + landscapeYOffsetRatio +
                ", mAnimationRepeatCount=" + animationRepeatCount +
                ", mAnimationShortestTime=" + animationShortestTime  +
                '}';
    }
}
