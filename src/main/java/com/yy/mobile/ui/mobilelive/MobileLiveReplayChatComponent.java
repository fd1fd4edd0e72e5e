/*
 * Chat component for the replay screen, with its model type set through the static factory. It
 * measures the chat UI location with the shared mNeedSpecialDeal flag temporarily on. It then sets
 * the container height to 142 dp in pixels, once when the view is created and again each time the
 * input is shown.
 */
package com.yy.mobile.ui.mobilelive;

import android.os.Bundle;
import android.view.View;

import com.yy.mobile.ui.basicvideomodel.BasicChatPluginComponent;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.utils.DimensUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.ReplayChatManager;

/**
 * 聊天模块
 */
public class MobileLiveReplayChatComponent extends BasicChatPluginComponent {

	private ReplayChatManager replayChatHelper;

	/**
	 * Sets the inherited modelType directly on the new instance, before any lifecycle callback
	 * runs.
	 */
	public static MobileLiveReplayChatComponent newInstance3(int modelType) {
		MobileLiveReplayChatComponent chatVF = new MobileLiveReplayChatComponent();
		chatVF.modelType = modelType;
		return chatVF;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshChatLayout();
	}

	/**
	 * The layout runs again only when the input becomes visible; hiding it leaves the current
	 * layout as it is.
	 */
	@Override
	public void setInputHidden(boolean isInputHidden) {
		super.setInputHidden(isInputHidden);
		if (!isInputHidden) {
			refreshChatLayout();
		}
	}

	/**
	 * Measurement runs before the height is set, and the height is always 142 dp converted to
	 * pixels.
	 */
	private void refreshChatLayout() {
			layoutWithSpecialDeal();
		setContainerHeight(DimensUtil.dip2px(getContext(), 142.0f));
	}

	private void layoutWithSpecialDeal() {
		// Measure with mNeedSpecialDeal temporarily on, then restore it
		boolean origin = ICoreManagerBase.getCore
				(IMediaVideoBasicCore.class).getMediaVideoModeInfo().mNeedSpecialDeal;
		ICoreManagerBase.getCore
				(IMediaVideoBasicCore.class).getMediaVideoModeInfo().mNeedSpecialDeal = true;
		measureUILocation(false);
		ICoreManagerBase.getCore
				(IMediaVideoBasicCore.class).getMediaVideoModeInfo().mNeedSpecialDeal = origin;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
