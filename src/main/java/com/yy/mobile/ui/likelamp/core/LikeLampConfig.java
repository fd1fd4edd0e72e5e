/*
 * Keeps one process-wide set of four URL strings, reachable through public fields or plain getters
 * and setters. release drops the shared reference, so the next getInstance returns a new object
 * with every URL null until set again.
 */
package com.yy.mobile.ui.likelamp.core;

public class LikeLampConfig {

    private static LikeLampConfig likeLampConfig;

    public String shareUrl;
    public String lampUrl;
    public String helpUrl;
    public String defaultUrl;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized LikeLampConfig getInstance() {
        if (likeLampConfig == null) {
            likeLampConfig = new LikeLampConfig();
        }
        return likeLampConfig;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLampUrl() {
        return lampUrl;
    }

    public void setLampUrl(String lampUrl) {
        this.lampUrl = lampUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    /**
     * Unlike the cache's release, this leaves the current object's fields as they are, so code
     * holding the old object still reads its URLs.
     */
    public void release() {
        if(likeLampConfig != null) {
            likeLampConfig = null;
        }
    }
}
