package com.garvato.core.lianmai;

public class LianMaiAuthExInfo {
    public boolean hasPermission;
    public int result;
    public int resultCode;
    public long anchorUid;
    public long reqUid;
    public long tcid;
    public long scid;
    public boolean anchorAuth;
    public boolean viewerAuth;
}
