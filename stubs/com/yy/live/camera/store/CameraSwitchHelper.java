// Stand-in for the host SDK's CameraSwitchHelper.
package com.yy.live.camera.store;

public class CameraSwitchHelper {
}
