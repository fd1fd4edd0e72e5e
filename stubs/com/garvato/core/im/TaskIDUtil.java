// Stand-in for the host SDK's TaskIDUtil.
package com.garvato.core.im;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out task ids, each once per process, to match asynchronous replies to their requests.
 */
public class TaskIDUtil {
    private static final TaskIDUtil instance = new TaskIDUtil();
    private final AtomicLong lastId = new AtomicLong();

    public static TaskIDUtil getInstance() {
        return instance;
    }

    public long nextTaskId() {
        return lastId.incrementAndGet();
    }

    public long generateTaskId() {
        return nextTaskId();
    }
}
