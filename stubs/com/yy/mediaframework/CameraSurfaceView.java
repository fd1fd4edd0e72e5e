// Stand-in for the host SDK's CameraSurfaceView.
package com.yy.mediaframework;

public class CameraSurfaceView {
    public void removeJoyPkEffectWithTag(String arg0) {
    }
}
