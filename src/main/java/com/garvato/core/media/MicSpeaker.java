package com.garvato.core.media;

public class MicSpeaker {
    private long uid;
    private String iconUrl;
    private String name;
    private boolean linked;

    public long getUid() {
        return uid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public boolean isLinked() {
        return linked;
    }
}
