/*
 * Declares the gift component's contract: set the full-screen mode, show the panel in a given
 * mode, and reset it.
 */
package com.yy.mobile.ui.gift;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

public interface GiftComponentBehavior extends IComponentBehavior {
    void setFullScreen(boolean fullScreen);
    void show(boolean fullScreen);
    void reset();
}
