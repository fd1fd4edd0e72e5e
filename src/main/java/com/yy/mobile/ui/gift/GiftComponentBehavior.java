package com.yy.mobile.ui.gift;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * Component hooks used to show, hide and reset the gift UI.
 */
public interface GiftComponentBehavior extends IComponentBehavior {
    void setDisplayed(boolean displayed);
    void show(boolean fullScreen);
    void reset();
}
