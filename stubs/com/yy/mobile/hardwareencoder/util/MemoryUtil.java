// Stand-in for the media SDK's memory helper: bytes of Java heap in use.
package com.yy.mobile.hardwareencoder.util;

public class MemoryUtil {

    public static long getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }
}
