/*
 * Serializable data for one recommended item, delivered in lists through
 * showContentRecommendComponent and read when binding and opening items.
 */
package com.yy.mobile.ui.content;

import java.io.Serializable;

public class LiveContentRecommendInfo implements Serializable {
    public long uid;
    public long sid;
    public long ssid;
    public int type;
    public String name;
    public String title;
    public String users;

    public String avatar;
    public String thumb;
    public String url;
    public String pid;
}
