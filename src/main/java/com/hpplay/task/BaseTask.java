package com.hpplay.task;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.callback.TaskCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request that runs as soon as it is created: execute() runs on a worker thread and its result
 * goes to the callback on the main thread, with the id given here. Start goes through the main
 * looper so a subclass has finished its constructor before execute() runs.
 */
public abstract class BaseTask {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private final TaskCallback callback;
    private final int what;
    private volatile boolean cancelled;

    protected BaseTask(TaskCallback callback, int what) {
        this.callback = callback;
        this.what = what;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                WORKERS.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        final Object result = execute();
                        if (BaseTask.this.callback != null && !cancelled) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    BaseTask.this.callback.onResultDate(result, BaseTask.this.what);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public abstract Object execute();

    /**
     * A task that has not started yet never runs; a running one delivers no result.
     */
    public void cancel() {
        cancelled = true;
    }
}
