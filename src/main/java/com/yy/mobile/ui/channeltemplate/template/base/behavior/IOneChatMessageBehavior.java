/*
 * Behavior for a component that receives one-to-one private chat messages in a channel, with
 * onStart and onStop hooks around that work.
 */
package com.yy.mobile.ui.channeltemplate.template.base.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.garvato.core.channel.ChannelOneChat0neMessage;

/**
 * 包房私聊信息
 */
public interface IOneChatMessageBehavior extends IComponentBehavior {


    public void onStart();

    public void onStop();

    /**
     *包房私聊
     */
    public void onOneChatMessage(ChannelOneChat0neMessage oneMessage);


}
