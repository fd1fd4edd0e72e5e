// Stand-in for the host SDK's EncoderListener.
package com.yy.mobile.sdkwrapper.video.camera;

public interface EncoderListener {
}
