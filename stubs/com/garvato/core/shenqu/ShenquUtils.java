// Stand-in for the host's short-video helpers: the file path check.
package com.garvato.core.shenqu;

import java.io.File;

public class ShenquUtils {

    /** An absolute path that names a file (not a folder). */
    public static boolean isValidFilePath(String path) {
        return path != null && !path.endsWith("/") && new File(path).isAbsolute();
    }
}
