package com.yy.mobile.ui.utils;

import android.content.Context;
import android.view.View;

import com.yy.mobile.image.RecycleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Image views used again: obtain() hands out one that has no parent, or a new one.
 */
public class ImageViewPool {

    private static ImageViewPool instance;

    private final Context context;
    private final List<RecycleImageView> views = new ArrayList<>();
    // Handed out by obtain() but not yet seen with a parent or attached.
    private final Set<RecycleImageView> pending = new HashSet<>();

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
            if (view.getParent() != null) {
                pending.remove(view);
            } else if (!pending.contains(view)) {
                pending.add(view);
                return view;
            }
        }
        final RecycleImageView view = new RecycleImageView(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                pending.remove(view);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        views.add(view);
        pending.add(view);
        return view;
    }
}
