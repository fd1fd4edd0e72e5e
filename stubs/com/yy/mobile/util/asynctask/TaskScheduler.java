// Stand-in for the host app's task scheduler: runs tasks one after another on a worker thread, now or after a delay.
package com.yy.mobile.util.asynctask;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class TaskScheduler {

    private static volatile TaskScheduler instance;

    private final ExecutorService workers = Executors.newSingleThreadExecutor();
    private final Handler timer;
    private final AtomicLong started = new AtomicLong();

    protected TaskScheduler() {
        HandlerThread thread = new HandlerThread("TaskScheduler");
        thread.start();
        timer = new Handler(thread.getLooper());
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        execute(task, 0L);
    }

    /** The task waits delayMillis on the timer thread, then runs on a worker; until then removeCallbacks drops it. */
    public void execute(final Runnable task, long delayMillis) {
        timer.postAtTime(new Runnable() {
            @Override
            public void run() {
                started.incrementAndGet();
                workers.execute(task);
            }
        }, task, SystemClock.uptimeMillis() + Math.max(0L, delayMillis));
    }

    public void removeCallbacks(Runnable task) {
        timer.removeCallbacksAndMessages(task);
    }

    /**
     * For the host's tests: waits until the tasks due by the clock have run, with the due tasks those start, and
     * returns how many tasks have started so far (the same number again: nothing ran meanwhile).
     */
    public long awaitDue() throws InterruptedException {
        do {
            CountDownLatch done = new CountDownLatch(1);
            timer.post(() -> workers.execute(done::countDown));
            done.await();
        } while (!timer.getLooper().getQueue().isIdle());
        return started.get();
    }

    // The same operations under the other names the callers use.
    public static TaskScheduler instance() { return getInstance(); }
    public void postDelayed(Runnable task, long delayMillis) { execute(task, delayMillis); }
    public void schedule(Runnable task, long delayMillis) { execute(task, delayMillis); }
    public void scheduleDelayed(Runnable task, long delayMillis) { execute(task, delayMillis); }
    public void removeTask(Runnable task) { removeCallbacks(task); }
    public void removeRunnable(Runnable task) { removeCallbacks(task); }
    public void remove(Runnable task) { removeCallbacks(task); }
}
