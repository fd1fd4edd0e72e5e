package com.garvato.core.lianmai;

import java.util.Map;

public class LianMaiInfo {
    public long uid;
    public long tcid;
    public long scid;
    public Map<String, String> extendInfo;
    public boolean isMultiMicAuth;
    public int multiMicType;
}
