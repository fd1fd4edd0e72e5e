/*
 * Behavior a channel component offers for receiving channel messages and for showing, hiding and
 * refreshing a text tip.
 */
package com.yy.mobile.ui.channeltemplate.template.base.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.garvato.core.channel.ChannelMessage;

public interface IChannelMessageBehavior extends IComponentBehavior {

    public void showTip(String tipText);
    public void onMessage(ChannelMessage msg);
    public void hideTip();
    public void refreshTip();

}
