/*
 * Behavior contract giving components the multi-mic YYVideoView and a way to set its video mode as
 * an int.
 */
package com.yy.mobile.ui.lianmai.mobilelive.contract;

import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

public interface MultiMicVideoBehavior extends IComponentBehavior {
    YYVideoView getVideoView();

    /**
     * 设置视频模式
     *
     * @param mode the mode of video
     */
    void setVideoMode(int mode);

}
