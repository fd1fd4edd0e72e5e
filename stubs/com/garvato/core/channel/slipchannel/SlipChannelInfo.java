// Stand-in for the host SDK's SlipChannelInfo.
package com.garvato.core.channel.slipchannel;

public class SlipChannelInfo {
}
