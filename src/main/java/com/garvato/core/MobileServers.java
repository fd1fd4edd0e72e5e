package com.garvato.core;

/**
 * The servers besides the ent server that protocol messages go to, with their app ids.
 */
public enum MobileServers {
    SERVICE_APP(15013);

    private final int appId;

    MobileServers(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}
