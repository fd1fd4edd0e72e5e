/*
 * Groups two component behaviors: one lays out, shows and hides a small window, and the other
 * receives its dragged position, which DragSmallWindowComponent forwards.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

public interface SmallWindowBehaviors {
	public static interface SmallWindowBehavior extends IComponentBehavior {
		void layoutSmallWindow(int x, int y, int width, int height);
		void showSmallWindow(int x, int y, int width, int height);
		void hideSmallWindow();
	}

	public static interface DragPositionBehavior extends IComponentBehavior {
		void setDragPosition(int x, int y, int width, int height);
	}
}
