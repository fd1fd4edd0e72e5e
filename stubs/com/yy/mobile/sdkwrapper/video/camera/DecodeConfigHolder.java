// Stand-in for the host SDK's DecodeConfigHolder.
package com.yy.mobile.sdkwrapper.video.camera;

public class DecodeConfigHolder {
}
