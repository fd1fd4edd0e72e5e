/*
 * Compile-time constants for this library build: a release build with DEBUG off, an empty flavor,
 * and its version code and name.
 */
package com.duowan.mobile.livecore;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.duowan.mobile.livecore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5376;
  public static final String VERSION_NAME = "87.0.1";
}
