// Stand-in for the host SDK's YYCamera.
package com.yy.mobile.sdkwrapper.video.camera;

public class YYCamera {
}
