// Stand-in for the host app's static task helper: work on TaskScheduler's workers, UI work on the main thread.
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.util.asynctask.TaskScheduler;

public class TaskExecutor {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        TaskScheduler.getInstance().execute(task);
    }

    public static void execute(Runnable task, long delayMillis) {
        TaskScheduler.getInstance().execute(task, delayMillis);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void removeTask(Runnable task) {
        MAIN.removeCallbacks(task);
        TaskScheduler.getInstance().removeCallbacks(task);
    }

    // The same operations under the other names the callers use.
    public static void executeDelayed(Runnable task, long delayMillis) { execute(task, delayMillis); }
    public static void runDelayed(Runnable task, long delayMillis) { postDelayed(task, delayMillis); }
}
