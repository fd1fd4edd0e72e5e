// Stand-in for the host SDK's HostChannelInfo.
package com.yy.live.host.store;

public class HostChannelInfo {
}
