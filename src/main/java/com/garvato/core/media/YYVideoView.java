/*
 * A video view layout that stores per-view playback settings: the current video state, the bound
 * stream, code-rate info and scale mode, each kept in a plain field with a getter and setter that
 * have no side effects. The idx value is read from the style_videoview styleable in the
 * three-argument constructor, defaults to 0, and can be changed later with setIdx.
 */
package com.garvato.core.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.duowan.mobile.Constant;
import com.duowan.mobile.mediaproxy.YVideoViewLayout;
import com.garvato.liveapi.R;

public class YYVideoView extends YVideoViewLayout implements VideoStreamHolder {

    private YYVideoCodeRateInfo codeRateInfo;
    private Constant.ScaleMode scaleMode;
    private VideoStream stream;
    private int idx = 0;

    /**
     * Starts as Video_NULL until a caller sets a state.
     */
    private IYYVideoView.VideoState videoState = IYYVideoView.VideoState.Video_NULL;


    /**
     * No attributes are read on this path, so idx stays 0.
     */
    public YYVideoView(Context context) {
        super(context);
    }

    public YYVideoView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 so that the idx attribute from XML is still read.
        this(context, attrs, 0);

    }

    public YYVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.style_videoview, defStyle, 0);

        // Falls back to 0 when the layout does not set idxAttr.
        idx = typedArray.getInt(R.styleable.style_videoview_idxAttr, 0);

        // The TypedArray must not be used after recycle, so idx is copied out first.
        typedArray.recycle();
    }

    @Override
    public IYYVideoView.VideoState getVideoState() {
        return videoState;
    }

    @Override
    public void setVideoState(IYYVideoView.VideoState videoState) {
        this.videoState = videoState;
    }

    @Override
    public VideoStream getStream() {
            return stream;
    }

    @Override
    public void setStream(VideoStream stream) {
            this.stream = stream;
    }

    @Override
    public void setVideoCodeRateInfo(YYVideoCodeRateInfo codeRateInfo) {
        this.codeRateInfo = codeRateInfo;
    }

    @Override
    public YYVideoCodeRateInfo getVideoCodeRateInfo() {
        return codeRateInfo;
    }

    @Override
    public void setVideoScaleMode(Constant.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public Constant.ScaleMode getVideoScaleMode() {
        return this.scaleMode;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
