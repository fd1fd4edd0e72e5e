package com.garvato.core.lianmai;

public class LianMaiApplyInfo {
    public long uid;
    public String nick;
    public String logoUrl;
    public String noble;
}
