// Stand-in for the host SDK's AudioStreamFrame.
package com.yy.mobile.sdkwrapper.video.camera;

public class AudioStreamFrame {
}
