// Stand-in for the host app's MLog log helper: the same operations as Logger2.
package com.yy.mobile.util.log;

public class MLog extends Logger2 {

    public static void printErrStackTrace(Object tag, Throwable t) {
        logException(tag, t);
    }
}
