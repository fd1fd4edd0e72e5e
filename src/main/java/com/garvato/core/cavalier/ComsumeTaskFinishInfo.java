package com.garvato.core.cavalier;

/**
 * A finished consume task, parsed from the JSON of its notify; webData keeps that JSON for the task
 * web page.
 */
public class ComsumeTaskFinishInfo {
    public long uid;
    public boolean isWebShow;
    public String webData;
}
