// Stand-in for the host SDK's FilterType.
package com.yy.mobile.sdkwrapper.video.camera;

public class FilterType {
}
