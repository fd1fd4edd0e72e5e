// Stand-in for the host core's default share text configuration.
package com.garvato.core.share;

/**
 * A configured default share text: templates (with ${anchorName} and ${objectTitle}) and plain texts.
 */
public class ShareLanguageDefaultInfo {
    public int id;
    public String shareTitle;
    public String shareSummary;
    public String pTextTitle;
    public String pTextSummary;
    public String weiboTitle;
}
