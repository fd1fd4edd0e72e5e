// Stand-in for the host app's state: the connected host device and user, and the host's WeChat app id.
package com.yy.mobile.model.store;

public class HostState {

    public static class HostInfo {
        public final long hostId;
        public final long channelId;

        public HostInfo(long hostId, long channelId) {
            this.hostId = hostId;
            this.channelId = channelId;
        }
    }

    public static class HostUser {
        public final long uid;

        public HostUser(long uid) {
            this.uid = uid;
        }
    }

    private final HostInfo hostInfo;
    private final HostUser hostUser;
    private final String wechatAppId;

    public HostState(HostInfo hostInfo, HostUser hostUser, String wechatAppId) {
        this.hostInfo = hostInfo;
        this.hostUser = hostUser;
        this.wechatAppId = wechatAppId;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public HostUser getHostUser() {
        return hostUser;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }
}
