package com.hpplay.model;

/**
 * An app as the casting code knows it: its title, version code, where it can be had and its
 * state (-1 when it is not installed).
 */
public class AppInfo {
    private final int state;
    private final String url;
    private final String title;
    private final int versionCode;

    public AppInfo(int state, String url, String title, int versionCode) {
        this.state = state;
        this.url = url;
        this.title = title;
        this.versionCode = versionCode;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
