// Stand-in for the host app's share platform: its name and the content a share sends to it.
package com.yy.mobile.share;

public class BasePlatform {

    /** What is shared: title, text, the links and picture, and how the platform shows it. */
    public static class ShareParams {
        private String title;
        private String text;
        private int shareType;
        private String url;
        private String titleUrl;
        private String imageUrl;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public int getShareType() {
            return shareType;
        }
    }

    private final SharePlatform platform;

    public BasePlatform(SharePlatform platform) {
        this.platform = platform;
    }

    public String getName() {
        return platform.name();
    }
}
