/*
 * Process-wide crash hook kept as an eagerly created singleton. init stores the context, saves the
 * current default uncaught-exception handler and installs this one in its place. On a crash,
 * uncaughtException builds the exception text plus one stack frame per line and passes it to
 * ReportUtil.writeCrashLog.
 */
package com.hpplay.report;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ex.toString() + "\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (StackTraceElement element : elements) {
            stringBuffer.append(element.toString());
            stringBuffer.append("\n");
        }

        ReportUtil.writeCrashLog(ex.toString(), stringBuffer.toString());

        // Handing the exception on keeps the normal crash behaviour. It needs init to have run and
        // a previous default handler to exist, or defaultHandler is null here.
        defaultHandler.uncaughtException(thread, ex);
    }
}
