// Stand-in for the host app's image manager: holds the default decode size, the size of the screen.
package com.yy.mobile.image;

import android.util.DisplayMetrics;

import com.yy.mobile.config.AppConfig;

public class ImageManager {

    private static final ImageManager INSTANCE = new ImageManager();

    private final ImageConfig imageConfig = new ImageConfig();

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public ImageConfig getImageConfig() {
        return imageConfig;
    }

    public static class ImageConfig {

        private DisplayMetrics metrics() {
            return AppConfig.getInstance().getAppContext().getResources().getDisplayMetrics();
        }

        public int getDefaultWidth() {
            return metrics().widthPixels;
        }

        public int getDefaultHeight() {
            return metrics().heightPixels;
        }

        /** The larger side of the default size. */
        public int getSize() {
            return Math.max(getDefaultWidth(), getDefaultHeight());
        }

        public int getRadius() { return getSize(); }
    }
}
