/*
 * Keeps at most one StreamLightBase per screen position and builds it on first request: position 0
 * gets a StreamLightController and position 1 a ReplayStreamLight. release on an instance removes
 * it, so the next request builds a fresh one.
 */
package com.yy.mobile.ui.streamlight;

import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;

/**
 * 流光控制类工厂
 */
public class StreamLightFactory {
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_RIGHT = 1;
    static SparseArrayCompat<StreamLightBase> streamLightCache = new SparseArrayCompat<>(2);
    private int cacheCount;

    /**
     * @param position  位置
     * @return streamLight  流光实例
     */
    public static StreamLightBase getStreamLight(int position, FragmentManager fragmentManager){
        StreamLightBase streamLight;
        // The fragmentManager is used only when an instance is created; other positions return
        // null.
        if(streamLightCache.get(position) != null){
            streamLight = streamLightCache.get(position);
        }else{
            if(position == POSITION_LEFT){
                streamLightCache.put(position, new StreamLightController(fragmentManager));
            }else if(position == POSITION_RIGHT){
                streamLightCache.put(position, new ReplayStreamLight(fragmentManager));
            }
            streamLight = streamLightCache.get(position);
        }
        return streamLight;
    }

    public static void removeStreamLight(StreamLightBase streamLight){

        // indexOfValue matches the same instance, not an equal one, and -1 means it was not
        // cached.
        int index = streamLightCache.indexOfValue(streamLight);
        if(index > -1){
            streamLightCache.removeAt(index);
        }
    }
}
