package com.garvato.core.lianmai;

public class LianMaiApplyRsInfo {
    public int result;
    public long uid;
    public long tcid;
    public long scid;
}
