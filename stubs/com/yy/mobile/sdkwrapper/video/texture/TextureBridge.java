// Stand-in for the host SDK's TextureBridge.
package com.yy.mobile.sdkwrapper.video.texture;

public class TextureBridge {
}
