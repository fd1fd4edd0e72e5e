package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * MobileLive界面相关的行为抽象接口
 * 
 */



public interface MobileLiveBehavior extends IComponentBehavior{
	public void showAnchorInfo(String name, int notalbleLevel, String avatarUrl, String tag, long uid);
	public void setControlsEnabled(Boolean enabled);
	public void setOnDismissListener(DismissListener listener);
	/**
	 * Fired when the view is dismissed and registered through setOnDismissListener.
	 */
	public interface DismissListener{
		public void onDismiss();
	}
}
