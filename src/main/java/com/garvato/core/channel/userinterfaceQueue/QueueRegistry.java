/*
 * Keeps named DelayedMessageQueue instances in a static map, each created on first request and
 * separate from the getInstance singleton, so different features pace their messages
 * independently.
 */
package com.garvato.core.channel.userinterfaceQueue;

import android.support.v4.util.ArrayMap;

import java.util.Collection;

public class QueueRegistry {
    public static ArrayMap<String, DelayedMessageQueue> queues = new ArrayMap<>();


    /**
     * queue key 需要保持唯一，建议使用类名+成员名
     */
    public static final String NOBLE_MALL_WARN = "noble_mall_warn";
    public static final String BALLOON_BIGGIFT = "ballon_biggift";
    public static final String NOBLE_GROWUP = "noble_growup";

    public static DelayedMessageQueue getQueue(String key) {

        DelayedMessageQueue queue = null;
        // An unknown key creates and stores a fresh empty queue, so every key ends up with its own
        // queue.
        if (queues.containsKey(key)) {
            queue = queues.get(key);
        } else {
            queue = new DelayedMessageQueue();
            queues.put(key, queue);
        }
        return queue;
    }

    public static void destroyAll() {
        Collection<DelayedMessageQueue> values = queues.values();
        for (DelayedMessageQueue queue : values) {
            if (queue != null) {
                // destroy cancels pending dispatches and unregisters the queue from core events
                // before the map is emptied.
                queue.destroy();
            }
        }
        queues.clear();
    }

    public static void destroyQueue(String key) {
        DelayedMessageQueue queue = queues.get(key);
        if (queue != null) {
            // Unknown keys do nothing; removing the entry means a later getQueue for this key
            // builds a new queue.
            queues.remove(key);
            queue.destroy();
        }
    }
}
