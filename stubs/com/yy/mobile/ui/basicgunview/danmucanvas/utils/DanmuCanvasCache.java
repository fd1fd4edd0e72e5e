// Stand-in for the host danmu engine's bitmap cache of the canvas renderer; the stand-in canvas view draws each item
// itself and caches nothing, so there is nothing to clear.
package com.yy.mobile.ui.basicgunview.danmucanvas.utils;

public class DanmuCanvasCache {
    private static final DanmuCanvasCache INSTANCE = new DanmuCanvasCache();

    public static DanmuCanvasCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
