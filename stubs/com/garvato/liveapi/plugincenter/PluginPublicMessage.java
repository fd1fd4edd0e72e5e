// Stand-in for the host live API library's plug-in public chat message.
package com.garvato.liveapi.plugincenter;

import com.garvato.core.channel.ChannelMessage;

/**
 * A message a plug-in puts into the public chat.
 */
public class PluginPublicMessage extends ChannelMessage {
}
