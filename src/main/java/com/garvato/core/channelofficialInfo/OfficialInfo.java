package com.garvato.core.channelofficialInfo;

public class OfficialInfo {
    private long sid;
    private int logo;

    public long getSid() {
        return sid;
    }

    public int getLogo() {
        return logo;
    }
}
