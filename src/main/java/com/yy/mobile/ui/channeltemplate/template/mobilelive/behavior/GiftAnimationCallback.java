package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * What the gift animation component offers the room: showing or hiding its animations.
 */
public interface GiftAnimationCallback extends IComponentBehavior {

    void setGiftAnimationVisible(boolean visible);
}
