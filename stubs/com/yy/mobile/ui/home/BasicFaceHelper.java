// Stand-in for the host app's portrait helper under the name its callers use: the same as FaceHelperFactory.
package com.yy.mobile.ui.home;

public class BasicFaceHelper extends FaceHelperFactory {
}
