package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * The music player bar with its lyrics, which the sound-effect panel brings back when it plays an accompaniment.
 */
public interface LyricCallback extends IComponentBehavior {
    void showController();

    boolean isControllerShowing();
}
