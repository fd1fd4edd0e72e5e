// Stand-in for the media SDK's view binder: remembers which view shows which stream.
package com.yy.mobile.sdkwrapper.yylive.media;

import com.yy.mobile.sdkwrapper.yylive.media.ui.StreamApi;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoViewHelper {
    private static final Map<YYVideoView, StreamApi> bindings = new HashMap<>();

    public static synchronized void bindView(YYVideoView view, StreamApi stream) {
        if (stream == null) {
            bindings.remove(view);
        } else {
            bindings.put(view, stream);
        }
    }

    public static synchronized void releaseAll() {
        bindings.clear();
    }
}
