/*
 * Gives the live-room chat emotion component a Crane chat plugin, using the ordinal of the LIVE
 * model type as the int type.
 */
package com.yy.crane;

import com.yy.mobile.ui.basicvideomodel.BasicChatPluginComponent;
import com.yy.mobile.ui.chatemotion.ChatEmotionComponent;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;

public class CraneChatEmotionComponent extends ChatEmotionComponent {

    @Override
    protected BasicChatPluginComponent createChatPlugin() {
        return CraneChatPluginComponent.createWithModelType(PublicChatBaseModel.ModelType.LIVE.ordinal());
    }
}
