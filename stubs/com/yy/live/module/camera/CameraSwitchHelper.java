// Stand-in for the host SDK's CameraSwitchHelper.
package com.yy.live.module.camera;

public class CameraSwitchHelper {
}
