package com.yy.mobile.ui.utils;

import android.content.Context;

import com.yy.mobile.image.RecycleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image views used again: obtain() hands out one that has no parent, or a new one.
 */
public class ImageViewPool {

    private static ImageViewPool instance;

    private final Context context;
    private final List<RecycleImageView> views = new ArrayList<>();

    private ImageViewPool(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageViewPool getInstance(Context context) {
        if (instance == null) {
            instance = new ImageViewPool(context);
        }
        return instance;
    }

    public RecycleImageView obtain() {
        for (RecycleImageView view : views) {
            if (view.getParent() == null) {
                return view;
            }
        }
        RecycleImageView view = new RecycleImageView(context);
        views.add(view);
        return view;
    }
}
