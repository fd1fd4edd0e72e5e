// Stand-in for the host app's close helper: closes a stream and ignores the failure.
package com.yy.mobile.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do with a stream that will not close
            }
        }
    }

    public static void close(Closeable closeable) { closeQuietly(closeable); }
}
