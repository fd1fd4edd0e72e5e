package com.garvato.core.cavalier;

/**
 * A combo-task broadcast, parsed from the JSON of ComboBroadcastNotify.
 */
public class ComboBroadcastInfo {
    public long uid;
    public String name;
    public int flyFlag;
    public int flyNum;
    public int level;
}
