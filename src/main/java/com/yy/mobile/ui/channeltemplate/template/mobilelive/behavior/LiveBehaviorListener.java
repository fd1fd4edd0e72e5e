package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * The anchor's preview, told how the live will be opened (the mode and the start button's text for it), and whether
 * it may switch between its show and game pages.
 */
public interface LiveBehaviorListener extends IComponentBehavior {
    void onShowUpdated(int statusCode, String statusMsg);

    void setPagingLocked(boolean locking);
}
