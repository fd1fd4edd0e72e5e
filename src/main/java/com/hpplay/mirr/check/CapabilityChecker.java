package com.hpplay.mirr.check;

import java.io.File;

/**
 * What the phone allows for mirroring without screen capture.
 */
public class CapabilityChecker {

    /**
     * True when an su binary is on the phone's path.
     */
    public static boolean isRooted() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
