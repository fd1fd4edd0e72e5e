package com.garvato.core.media;

import android.view.SurfaceView;

import com.duowan.mobile.Constant;

/**
 * A view that shows one video stream of the channel, with the state of that video.
 */
public interface IYYVideoView {

    enum VideoState {
        Video_NULL,
        Video_Loading,
        Video_Start
    }

    VideoState getVideoState();

    void setVideoState(VideoState videoState);

    VideoStream getStream();

    void setStream(VideoStream stream);

    YYVideoCodeRateInfo getVideoCodeRateInfo();

    void setVideoCodeRateInfo(YYVideoCodeRateInfo codeRateInfo);

    Constant.ScaleMode getVideoScaleMode();

    void setVideoScaleMode(Constant.ScaleMode scaleMode);

    SurfaceView getContainView();
}
