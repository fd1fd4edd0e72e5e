package com.garvato.core.cavalier;

/**
 * A finished combo task, parsed from the JSON of ComboTaskFinishNotify; webData keeps that JSON
 * for the task web page.
 */
public class ComboTaskFinishInfo {
    public long uid;
    public int curLevel;
    /** Days the tail light lasts. */
    public int tailLight;
    public boolean isWebShow;
    public String webData;
}
