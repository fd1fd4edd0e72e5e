// Stand-in for the host SDK's ChannelLinkCore.
package com.garvato.core.basechannel;

public interface ChannelLinkCore {
}
