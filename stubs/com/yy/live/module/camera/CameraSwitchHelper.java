// Stand-in for the host's camera-switch store under its other package (com.yy.live.camera.store).
package com.yy.live.module.camera;

public class CameraSwitchHelper extends com.yy.live.camera.store.CameraSwitchHelper {
}
