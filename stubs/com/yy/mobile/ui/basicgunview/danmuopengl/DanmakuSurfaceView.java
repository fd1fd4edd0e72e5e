// Stand-in for the host app's OpenGL danmu view: it moves the danmu like the canvas view.
package com.yy.mobile.ui.basicgunview.danmuopengl;

import android.content.Context;

import com.yy.mobile.ui.basicgunview.danmucanvas.view.DanmuViewCanvas;

public class DanmakuSurfaceView extends DanmuViewCanvas {
    public DanmakuSurfaceView(Context context) {
        super(context);
    }
}
