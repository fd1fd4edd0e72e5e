// Stand-in for the host core's share text holder.
package com.garvato.core.share;

/**
 * The texts of one share: title, content and the topic that a Weibo post starts with.
 */
public class ShareInfo {
    public String title;
    public String content;
    public String weiboTitle;
}
