package com.yy.mobile.ui.basicgunview.danmuopengl.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The bitmaps the OpenGL danmu view keeps for reuse; a view starting again begins with an empty
 * pool.
 */
public class TexturePool {

    private static final List<Bitmap> textures = new ArrayList<>();

    public static synchronized void init() {
        for (Bitmap texture : textures) {
            texture.recycle();
        }
        textures.clear();
    }
}
