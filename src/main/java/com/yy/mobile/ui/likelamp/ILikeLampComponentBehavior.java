package com.yy.mobile.ui.likelamp;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.yy.mobile.ui.touch.ITouchListener;

/**
 * What the like-lamp component offers its room: taps on the touch layer light lamps, and addLamp lights one.
 */
public interface ILikeLampComponentBehavior extends IComponentBehavior, ITouchListener {
    void addLamp();
}
