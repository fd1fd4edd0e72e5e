// Stand-in for the host SDK's ChannelPrepareInfo.
package com.garvato.core.channel.prepare;

public class ChannelPrepareInfo {
}
