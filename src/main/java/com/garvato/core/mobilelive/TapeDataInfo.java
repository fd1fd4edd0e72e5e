package com.garvato.core.mobilelive;

import java.util.List;
import java.util.Map;

public class TapeDataInfo {
    public String name;
    public int watchCount;
    public int fansCount;
    public int giftCount;
    public int shareCount;
    public int commentCount;
    public Map<Integer, List<MobileLiveTanmuInfo>> tanmuMap;
    public int beginTime;
    public boolean isRefresh;
    public int duration;
    public int dataTime;
    public int dataType;
    public int videoTime;
    public int isDirty;
}
