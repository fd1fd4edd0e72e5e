// Stand-in for the host SDK's ChannelInfoHolder.
package com.yy.live.host.store;

public class ChannelInfoHolder {
}
