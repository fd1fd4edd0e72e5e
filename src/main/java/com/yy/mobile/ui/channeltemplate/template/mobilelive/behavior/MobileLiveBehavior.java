/*
 * Component behavior for the mobile live screen: anchor info, enabling controls, camera facing,
 * orientation, beauty and double-device switches, filter selection, multi-mic state, and layout
 * reset and refresh.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * MobileLive界面相关的行为抽象接口
 * 
 */



public interface MobileLiveBehavior extends IComponentBehavior{
	public void showAnchorInfo(String name, int giftCount, String giftIconUrl, String headUrl, long uid);
	public void setControlsEnabled(Boolean enabled);
	public void setOnDismissListener(DismissListener listener);
	/** Whether the anchor may start the live now; when not, showTip tells why and onRefused runs. */
	public boolean checkAnchorLiveAllowed(boolean showTip, Runnable onRefused);
	public void setCameraFront(boolean isFront);
	public void setLandscape(boolean isLandscape);
	public void setBeautyEnabled(boolean enabled);
	public void setDoubleDeviceEnabled(boolean enabled);
	public void onFilterSelectOpen();
	public boolean isMultiMicOn();
	public void resetLayout();
	public void refreshLayout();
	/**
	 * Single-callback listener handed to setOnDismissListener, run on dismiss.
	 */
	public interface DismissListener{
		public void onDismiss();
	}
}
