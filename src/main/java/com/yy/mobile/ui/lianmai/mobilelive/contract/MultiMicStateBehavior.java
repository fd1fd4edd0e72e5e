/*
 * Behavior contract through which components query the current mic state as an integer.
 */
package com.yy.mobile.ui.lianmai.mobilelive.contract;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

public interface MultiMicStateBehavior extends IComponentBehavior {
    int getMicState();
}
