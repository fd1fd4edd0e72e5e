// Stand-in for the media SDK's video view: the plug-in's own video view under the SDK's name.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

import android.content.Context;
import android.util.AttributeSet;

public class YYVideoView extends com.garvato.core.media.YYVideoView {

    public YYVideoView(Context context) {
        super(context);
    }

    public YYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
