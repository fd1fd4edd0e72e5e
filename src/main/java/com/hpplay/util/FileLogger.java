package com.hpplay.util;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 投屏发送端日志，写入外部存储根目录下的日志文件。
 */
public class FileLogger {

    public static File logFile = null;
    private static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static boolean enabled = false;


    public synchronized static void enable(boolean enabledLog) {
        enabled = enabledLog;
        if (!enabledLog)
            logFile = null;

        if (enabledLog && logFile == null) {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String sub = "hpplaysendlog-" + System.currentTimeMillis() + ".log";
                    logFile = new File(logDir + File.separator + sub);
                    if (!logFile.exists())
                        logFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("resource")
    public synchronized static void write(String content) {
        if (!enabled)
            return;

        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (logFile != null) {
                    if (!logFile.exists())
                        logFile.createNewFile();
                    RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
                    raf.seek(logFile.length());
                    raf.write(content.getBytes());
                    raf.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
