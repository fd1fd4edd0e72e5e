// Stand-in for the host app's image options: the size an image is decoded to, 0 keeping its own size.
package com.yy.mobile.image;

public class ImageOptions {

    /** Sizes the host names; DEFAULT keeps the image's own size. */
    public enum ImageSize {
        DEFAULT(0, 0);

        private final int width;
        private final int height;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private static final ImageOptions DEFAULT = new ImageOptions(ImageSize.DEFAULT.getWidth(), ImageSize.DEFAULT.getHeight());

    private final int width;
    private final int height;

    public ImageOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageManager.ImageConfig getConfig() {
        return ImageManager.getInstance().getImageConfig();
    }

    /** Whether the image is scaled to a given size. */
    public boolean hasSize() {
        return width > 0 && height > 0;
    }

    /** The memory-cache key of an image loaded with these options. */
    public String cacheKey(String url) {
        return hasSize() ? url + "#" + width + "x" + height : url;
    }

    public static ImageOptions defaultOptions() {
        return DEFAULT;
    }

    // The same options under the other names the callers use.
    public static ImageOptions getDefaultOptions() { return DEFAULT; }
    public static ImageOptions getDefault() { return DEFAULT; }
    public static ImageOptions createDefault() { return DEFAULT; }
    public static ImageOptions defaultOption() { return DEFAULT; }
    public static ImageOptions defaultImageOptions() { return DEFAULT; }
    public static ImageOptions getInstance() { return DEFAULT; }
    public static ImageOptions iconOptions() { return DEFAULT; }
    public static ImageOptions plusOptions() { return DEFAULT; }
    public static ImageOptions starOptions() { return DEFAULT; }
    public static ImageOptions getEffectOptions() { return DEFAULT; }
    public static ImageOptions animationFrameOptions() { return DEFAULT; }
    public static ImageOptions resourceOptions() { return DEFAULT; }
    public static ImageOptions getPlainOptions() { return DEFAULT; }
    public static ImageOptions originalOptions() { return DEFAULT; }
    public static ImageOptions fullSizeOptions() { return DEFAULT; }
    public static ImageOptions getAvatarOptions() { return DEFAULT; }
    public static ImageOptions getFaceOptions() { return DEFAULT; }
    public static ImageOptions faceOptions() { return DEFAULT; }
    public static ImageOptions faceImageOptions() { return DEFAULT; }
    public static ImageOptions portraitOptions() { return DEFAULT; }
    public static ImageOptions getPortraitOptions() { return DEFAULT; }
    public static ImageOptions createCircle() { return DEFAULT; }
    public static ImageOptions medalOptions() { return DEFAULT; }
    public static ImageOptions medalOption() { return DEFAULT; }
    public static ImageOptions giftIconOptions() { return DEFAULT; }
    public static ImageOptions getGiftOptions() { return DEFAULT; }
    public static ImageOptions giftOptions() { return DEFAULT; }
    public static ImageOptions getGameIcon() { return DEFAULT; }
    public static ImageOptions coverOptions() { return DEFAULT; }
    public static ImageOptions cacheReadOptions() { return DEFAULT; }
    public static ImageOptions cacheWriteOptions() { return DEFAULT; }
}
