// Stand-in for the host's holder of the camera-switch helper, under its module package.
package com.yy.live.module.camera;

import java.util.concurrent.atomic.AtomicReference;

public class CameraHelperHolder {
    public static final AtomicReference<Object> instance = new AtomicReference<Object>(new CameraSwitchHelper());
}
