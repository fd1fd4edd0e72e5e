// Stand-in for the camera under the SDK wrapper's name: the media framework's camera.
package com.yy.mobile.sdkwrapper.video.camera;

public class YYCamera extends com.yy.mediaframework.YYCamera {

    private YYCamera() {
    }
}
