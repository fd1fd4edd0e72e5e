package com.garvato.core.cavalier;

/**
 * A user's knight state, parsed from the JSON of CavalierInfoRsp. The due times are server time
 * strings that TimeUtils compares.
 */
public class CavalierInfo {
    public long uid;
    public int medalLevel;
    public String dueTime;
    public int comboLevel;
    public String comboDueTime;
}
