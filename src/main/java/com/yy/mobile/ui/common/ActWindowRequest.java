package com.yy.mobile.ui.common;

/**
 * A window queued for the activity dialog: type 1 is a week-star grab for an anchor, type 2 a web page at url with
 * its sizes in each orientation.
 */
public class ActWindowRequest {
    public int type;
    public long anchorId;
    public int grade;
    public String anchorName;
    public String info;
    public String url;
    public int mode;
    public boolean showClose;
    public int portraitWidth;
    public int portraitHeight;
    public int landscapeWidth;
    public int landscapeHeight;
}
