// Stand-in for the host SDK's ChannelParamsHolder.
package com.garvato.core.channelparams;

public class ChannelParamsHolder {
}
