/*
 * Component behavior giving getter and setter access to the public chat's model and view, plus
 * panel expansion and pending filter tips.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;

/**
 * publicChat
 */
public interface PublicChatBehavior extends IComponentBehavior {
	public PublicChatBaseModel getChatModel();
	public void setChatModel(PublicChatBaseModel publicChatBaseModel);
	public void setPanelExpanded(boolean expanded);
	public PublicChatEventHandler getChatView();
	public void setChatView(PublicChatEventHandler publicChatView);

	public void showPendingFilterTips();
}
