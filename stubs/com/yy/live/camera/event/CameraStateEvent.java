// Stand-in for the host SDK's CameraStateEvent.
package com.yy.live.camera.event;

public class CameraStateEvent {
}
