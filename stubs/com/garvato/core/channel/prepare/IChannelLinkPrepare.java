// Stand-in for the host SDK's IChannelLinkPrepare.
package com.garvato.core.channel.prepare;

public interface IChannelLinkPrepare {
}
