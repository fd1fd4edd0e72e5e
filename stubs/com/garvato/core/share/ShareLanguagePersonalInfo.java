// Stand-in for the host core's share text configured for one anchor or room.
package com.garvato.core.share;

/**
 * The share text the server has for one share; shareType and contentType are those of the request.
 */
public class ShareLanguagePersonalInfo {
    public int id;
    public int shareType;
    public int contentType;
    public String title;
    public String shareTitle;
    public String shareSummary;
    public String weiboTitle;
    public String thumb;
}
