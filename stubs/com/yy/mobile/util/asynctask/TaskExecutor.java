// Stand-in for the host app's TaskExecutor: the worker threads of TaskScheduler.
package com.yy.mobile.util.asynctask;

public class TaskExecutor extends TaskScheduler {
}
