/*
 * Channel message for a user entering the channel; its formatted nickname moves from the head of
 * the line to the tail.
 */
package com.yy.mobile.ui.publicchat;

import com.yy.mobile.util.DontProguardClass;
import com.garvato.core.channel.ChannelMessage;

@DontProguardClass
public class EnterChannelMessage extends ChannelMessage {
    public EnterChannelMessage() {
    }

    public EnterChannelMessage(EnterChannelMessage msg) {
        super(msg);
    }

    @Override
    public String getFormatNick() {
        return "";
    }

    public String getFormatTailNick() {
        return super.getFormatNick();
    }

    /**
     * Only the "near_by_live" source rewrites text; any other source leaves the text untouched.
     */
    public void generateFrom(String from) {
        if ("near_by_live".equals(from)) {
            text = "附近的 " + nickname + " 来了";
        }
    }

}
