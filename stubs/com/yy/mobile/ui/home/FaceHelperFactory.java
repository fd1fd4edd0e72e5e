// Stand-in for the host app's portrait helper: a user's portrait url from a custom url or a preset face index, loaded
// into a view.
package com.yy.mobile.ui.home;

import android.view.View;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;

public class FaceHelperFactory {

    public enum FaceType {
        FriendFace
    }

    /** Index 999 marks a custom portrait at url. */
    private static final int CUSTOM_FACE_INDEX = 999;

    /** The url of a preset face for a positive index, else the custom url. */
    public static String getFaceUrl(String url, int index) {
        if (index > 0 && index != CUSTOM_FACE_INDEX) {
            return AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, index);
        }
        return url;
    }

    public static void loadFace(String url, int index, FaceType type, View view, ImageOptions options, int defaultRes) {
        ImageLoader.loadImage(getFaceUrl(url, index), view, options, defaultRes);
    }

    /** The url when it is valid, else none. */
    public static String resolveUrl(String url, boolean valid) {
        return valid ? url : "";
    }

    // The same operations under the other names the callers use.
    public static String createFaceInfo(String url, int index) { return getFaceUrl(url, index); }
    public static String buildIconUrl(String url, int index) { return getFaceUrl(url, index); }
    public static String resizeFaceUrl(String url, boolean valid) { return resolveUrl(url, valid); }
    public static void loadFaceImage(String url, int index, FaceType type, View view, ImageOptions options, int defaultRes) { loadFace(url, index, type, view, options, defaultRes); }
    public static void refreshUserFace(String url, int index, FaceType type, View view, ImageOptions options, int defaultRes) { loadFace(url, index, type, view, options, defaultRes); }
    public static void setFace(String url, int index, FaceType type, View view, ImageOptions options, int defaultRes) { loadFace(url, index, type, view, options, defaultRes); }
}
