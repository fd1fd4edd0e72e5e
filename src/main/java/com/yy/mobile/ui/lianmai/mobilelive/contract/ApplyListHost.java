package com.yy.mobile.ui.lianmai.mobilelive.contract;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;

/**
 * The co-host apply list of a room, shown as a page of the anchor's mic panel.
 */
public interface ApplyListHost extends IComponentBehavior {
    PopupComponent asPopupComponent();
}
