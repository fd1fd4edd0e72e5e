/*
 * Component behavior for the live button area: tips, beauty switch, horizontal offset and left
 * margin, visibility and PC connection toggle. EBusinessComponent reads its margin and shows the
 * button.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

public interface MobileLiveButtonBehavior extends IComponentBehavior {
	void showBeautyTips();
	void hideTips();

	void showSettingTips(String labelName, int showTime);
	void showShareTips();
	void setBeautySwitchOn(boolean on); //是否能点击.

	void setOffset(boolean isLeft, int offset);
	int getLeftMargin();

	void setButtonVisible(boolean isVisible);

	void showMoreDoubleTips();
	void togglePcConnection();
}
