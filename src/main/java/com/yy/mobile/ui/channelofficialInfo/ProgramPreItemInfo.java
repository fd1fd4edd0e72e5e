package com.yy.mobile.ui.channelofficialInfo;

/**
 * One program of an official channel's program preview list, as the server's JSON gives it: times in seconds,
 * viewType 0..2 for the list row, previewType 1 when it has a preview video.
 */
public class ProgramPreItemInfo {
    public long id;
    public long uid;
    public int eventId;
    public String title;
    public String desc;
    public String thumb;
    public String biz;
    public String cycleTips;
    public String video;
    public long timeStart;
    public int viewType;
    public int previewType;
    public int fans;
    public boolean isFollow;
}
