// Stand-in for the host SDK's CameraSurfaceView.
package com.yy.mediaframework;

public class CameraSurfaceView {
}
