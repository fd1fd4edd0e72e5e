// Stand-in for the host SDK's CameraStateEvent.
package com.yy.live.camera.event;

/**
 * Posted on the camera helper's bus when a screen starts or stops using the camera.
 */
public class CameraStateEvent {
    public final boolean active;

    public CameraStateEvent(boolean active) {
        this.active = active;
    }
}
