/*
 * Holds one process-wide object with a queue of lamp images, a queue of pending names and a
 * running flag, all public fields that callers read and change directly.
 */
package com.yy.mobile.ui.likelamp.core;

import com.yy.mobile.image.RecycleImageView;

import java.util.LinkedList;
import java.util.Queue;

public class LikeLampCache {


    private static LikeLampCache likeLampCache;

    /**
     * recycleImageView 灯的图片
     */
    public Queue<RecycleImageView> images = new LinkedList<>();

    public Queue<String> pendingNames = new LinkedList<>();

    public boolean running = false;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized LikeLampCache getInstance() {
        if (likeLampCache == null) {
            likeLampCache = new LikeLampCache();
        }
        return likeLampCache;
    }

    /**
     * Clears the static reference so the next getInstance builds a fresh object, and nulls this
     * object's queues, so anyone still holding it sees null queues.
     */
    public void release() {
        if(likeLampCache != null) {
            likeLampCache = null;
        }
        if(images != null) {
            images = null;
        }
        if(pendingNames != null) {
            pendingNames = null;
        }
    }

}
