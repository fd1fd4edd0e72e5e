// Stand-in for the host app's version helper: the host's version name, parsed and compared.
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    public static class Version {
        public final int major;
        public final int minor;
        public final int build;

        public Version(int major, int minor, int build) {
            this.major = major;
            this.minor = minor;
            this.build = build;
        }

        public String getVersionName() {
            return major + "." + minor + "." + build;
        }

        /** True when this version is the same as or newer than other. */
        public boolean isCompatibleWith(Version other) {
            if (major != other.major) {
                return major > other.major;
            }
            if (minor != other.minor) {
                return minor > other.minor;
            }
            return build >= other.build;
        }

        public String toVersionString() { return getVersionName(); }

        @Override
        public String toString() {
            return getVersionName();
        }
    }

    /** "6.5.2" (any suffix after a '-' is dropped); null when the text is not a version. */
    public static Version parseVersion(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split("-")[0].trim().split("\\.");
        int[] numbers = new int[3];
        try {
            for (int i = 0; i < parts.length && i < 3; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    public static Version getLocalVersion(Context context) {
        String name = null;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps 0.0.0
        }
        Version version = parseVersion(name);
        return version == null ? new Version(0, 0, 0) : version;
    }

    // The same operations under the other names the callers use.
    public static Version getLocalVer(Context context) { return getLocalVersion(context); }
    public static Version getVersionInfo(Context context) { return getLocalVersion(context); }
    public static String getVersionName(Context context) { return getLocalVersion(context).getVersionName(); }
}
