package com.garvato.core.noble;

/**
 * A user's noble level as the noble info replies told it (NobleCore2.getNobleInfo).
 */
public class NobleInfo {
    public long uid;
    public int level;
    public int actNobleType;
}
