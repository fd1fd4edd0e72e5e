package com.garvato.core.noble;

import java.util.Map;

/**
 * The user's own noble entering broadcast, kept until it has been shown.
 */
public class NNobleEnterBroadCastEntity {
    public long uid;
    public String nick;
    public int noble_type;
    public Map<String, String> extendInfo;
    public boolean isRead;
}
