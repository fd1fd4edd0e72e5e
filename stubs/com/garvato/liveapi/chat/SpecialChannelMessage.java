// Stand-in for the host live API library's special chat line (one the host's plug-ins put into the public chat).
package com.garvato.liveapi.chat;

import com.garvato.core.channel.ChannelMessage;

public class SpecialChannelMessage extends ChannelMessage {
}
