/*
 * Component behavior exposing a single refresh call.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

public interface RefreshBehavior extends IComponentBehavior {
	void refresh();
}
