// Stand-in for the host SDK's VideoCamera.
package com.yy.mobile.sdkwrapper.video.camera;

public class VideoCamera {
}
