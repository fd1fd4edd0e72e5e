package com.yy.mobile.ui.lianmai.mobilelive.contract;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;

/**
 * The popup that holds the co-host apply list, so the list can close it.
 */
public interface ApplyPopupHolder extends IComponentBehavior {
    PopupComponent getPopupComponent();
}
