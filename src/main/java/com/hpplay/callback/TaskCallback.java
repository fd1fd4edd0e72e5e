package com.hpplay.callback;

/**
 * Receives a task's result on the main thread, with the id the task was created with.
 */
public interface TaskCallback {
    void onResultDate(Object result, int what);
}
