// Stand-in for the camera SDK's beauty filter kinds.
package com.yy.mobile.sdkwrapper.video.camera;

public enum FilterType {
    BeautyFace, STBeauty
}
